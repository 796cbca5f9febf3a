/*
 * Adds to the LED checks a test of the signed temperature readout.
 */
package com.zalravo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

/** The LED screens with a temperature readout (types 5 and 12). */
public abstract class ThermoLedTests<T extends Activity> extends LedTests<T> {
	protected ThermoLedTests(Class<T> type, int deviceType) {
		super(type, deviceType);
	}

	@Test
	public void statusShowsTheSignedTemperature() {
		Appliance<T> a = online();
		a.status(0x71, 0x23, 0xC8, 0x04, 0x19, 0, 0, 0x5A);
		// 0x19 reads as 25. 0x85 has its top bit set and 5 below it and reads as -05, so the top
		// bit gives the sign.
		assertEquals("25℃", a.text(R.id.temper_item));
		a.status(0x71, 0x23, 0xC8, 0x04, 0x85, 0, 0, 0x5A);
		assertEquals("-05℃", a.text(R.id.temper_item));
	}
}
