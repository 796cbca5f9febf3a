/*
 * Tests for the water-heater screen (device type 6), built on ScreenTests. They check that the
 * plus, minus, set-temperature and mode buttons send their frame and follow the reply, that the
 * set temperature stops at its limits, and that status frames drive the temperature digits, state
 * labels and fault display.
 */
package com.zalravo;

import static com.zalravo.Appliance.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalravo.activity.HeaterActivity;
import com.zalravo.shadows.ShadowNDT_API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaterTest extends ScreenTests<HeaterActivity> {
	/**
	 * PLUS sets 0x08 in byte 4 and MINUS sets 0x10 in byte 5. All other bytes are zero.
	 */
	private static final int[] PLUS = { 0x71, 0, 0, 0, 0x08, 0, 0, 0x5A };
	private static final int[] MINUS = { 0x71, 0, 0, 0, 0, 0x10, 0, 0x5A };

	public HeaterTest() {
		super(HeaterActivity.class, 6);
	}

	/**
	 * Asserts that a click sends nothing: it counts payloads, clicks, waits 300 ms through
	 * TestSupport.settle, and expects the same count.
	 */
	private static void noSend(Appliance<HeaterActivity> a, int id) {
		int before = a.module.serialPayloads().size();
		a.screen.findViewById(id).performClick();
		TestSupport.settle(300);
		assertEquals(before, a.module.serialPayloads().size());
	}

	@Test
	public void powerModeAndSetTemperatureFollowTheAck() {
		Appliance<HeaterActivity> a = online();
		a.tap(R.id.onoff_item, 0x71, 0x01, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.wifi_heater_off, a.image(R.id.onoff_item));
		a.status(0x71, 0x03, 70, 0, 0, 38, 0, 0x5A);
		a.tap(R.id.plus_item, PLUS);
		// Starting from a set temperature of 70, one plus step gives 75. The next plus sends
		// nothing, so 75 is the upper limit.
		assertEquals("75", a.text(R.id.set_temper_item));
		assertEquals(R.drawable.wifi_heater_wd75, a.background(R.id.settemper_value_item));
		noSend(a, R.id.plus_item);
		a.tap(R.id.minus_item, MINUS);
		assertEquals("70", a.text(R.id.set_temper_item));
		// Turning the set-temperature function off (0x02 in byte 2) also disables plus.
		a.tap(R.id.settemper_item, 0x71, 0, 0x02, 0, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.wifi_heater_settemp_off_lable), a.text(R.id.settemper_item));
		noSend(a, R.id.plus_item);
		a.tap(R.id.mode_item, 0x71, 0, 0, 0x04, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.wifi_heater_summer_lable), a.text(R.id.mode_item));
	}

	@Test
	public void minusStopsAtThirtyFive() {
		Appliance<HeaterActivity> a = online();
		a.status(0x71, 0x03, 40, 0, 0, 38, 0, 0x5A);
		a.tap(R.id.minus_item, MINUS);
		// Minus moves in steps of 5: 40 goes to 35, and the next minus sends nothing.
		assertEquals("35", a.text(R.id.set_temper_item));
		noSend(a, R.id.minus_item);
	}

	@Test
	public void statusShowsWaterTemperatureStateAndFaults() {
		Appliance<HeaterActivity> a = online();
		a.status(0x71, 0x07, 0x2D, 0, 0, 0x26, 0, 0x5A);
		// 0x26 (38) is the water temperature, split into tens (3) and units (8) images. 0x2D (45)
		// is the set temperature.
		assertEquals(R.drawable.h3, a.image(R.id.h1_item));
		assertEquals(R.drawable.h8, a.image(R.id.h0_item));
		assertEquals("45", a.text(R.id.set_temper_item));
		assertEquals(string(R.string.wifi_heater_heating_lable), a.text(R.id.heater_status_item));
		assertEquals(string(R.string.wifi_heater_settemp_on_lable), a.text(R.id.settemper_item));

		a.status(0x71, 0x09, 0x2D, 0x02, 0, 0xFB, 0, 0x5A);
		assertEquals(string(R.string.wifi_heater_bw_lable), a.text(R.id.heater_status_item));
		assertEquals(string(R.string.wifi_heater_winter_lable), a.text(R.id.mode_item));
		assertEquals(R.drawable.h0, a.image(R.id.h1_item));
		assertEquals(string(R.string.wifi_heater_settemp_off_lable), a.text(R.id.settemper_item));
		noSend(a, R.id.plus_item);

		a.status(0x71, 0x00, 0, 0, 0, 20, 0, 0x5A);
		// A status with 0x00 in byte 1 shows "--" for the set temperature and the on icon on the
		// power button.
		assertEquals("--", a.text(R.id.set_temper_item));
		assertEquals(R.drawable.wifi_heater_on, a.image(R.id.onoff_item));

		a.status(0x71, 0x11, 0, 0, 0x0A, 0, 0, 0x5A);
		// A fault status (0x11 in byte 1, 0x0A in byte 4) shows the bad-code label followed by
		// "A". The open sessions must then fall to zero with nothing sent.
		assertEquals(string(R.string.wifi_heater_badcode_lable) + "A", a.status());
		Appliance.until(() -> ShadowNDT_API.openSessions() == 0);
		assertTrue(a.module.serialPayloads().isEmpty());
	}
}
