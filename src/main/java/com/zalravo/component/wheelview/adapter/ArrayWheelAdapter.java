/*
 * Puts a fixed array on a wheel: the count is its length and each label is the element's toString.
 */
package com.zalravo.component.wheelview.adapter;

import android.content.Context;

/**
 * Wheel of the given items, shown with toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// getItem has already checked the index.
		return items[index].toString();
	}
}
