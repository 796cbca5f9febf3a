package com.zalravo.component.wheelview.adapter;

import android.content.Context;

/**
 * Wheel of the numbers minValue..maxValue, index 0 being minValue, each followed by the label
 * (the first one by the first label, where one is set).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;
	private String label = "";
	private String firstLabel;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setLabel(String label) {
		this.label = label;
		notifyDataChangedEvent();
	}

	public void setFirstLabel(String firstLabel) {
		this.firstLabel = firstLabel;
		notifyDataChangedEvent();
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		String suffix = index == 0 && firstLabel != null ? firstLabel : label;
		return (minValue + index) + suffix;
	}
}
