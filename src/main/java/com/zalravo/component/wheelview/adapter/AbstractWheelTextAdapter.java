/*
 * Builds each wheel item as a centred TextView with the shared colour and size and the text from
 * the subclass's getItemText; changing colour or size notifies the observers so the wheel redraws
 * in the new style.
 */
package com.zalravo.component.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text: each item is a centred TextView filled from getItemText.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
	protected Context context;
	private int textColor = Color.BLACK;
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		notifyDataChangedEvent();
	}

	/** text size in sp */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		notifyDataChangedEvent();
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indices give null, so getItemText only sees 0..count-1.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A TextView passed in is restyled and reused; null, as WheelView passes, gets a new one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setText(getItemText(index));
		return view;
	}
}
