/*
 * Shared tests for the LED screens: power, mode, auto, speed and brightness commands; status
 * decoding for mode, speed, brightness and timer; and the timer popup. switchedOn brings a session
 * online and turns the light on with 0x04 in byte 3, which the other tests rely on.
 */
package com.zalravo;

import static com.zalravo.Appliance.string;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What the three LED screens (types 4, 5 and 12) share. */
public abstract class LedTests<T extends Activity> extends ScreenTests<T> {
	protected LedTests(Class<T> type, int deviceType) {
		super(type, deviceType);
	}

	protected Appliance<T> switchedOn() {
		Appliance<T> a = online();
		a.tap(R.id.wifi_onoff_item, 0x71, 0, 0, 0x04, 0, 0, 0, 0x5A);
		return a;
	}

	@Test
	public void powerModesAutoSpeedAndBrightnessAreSent() {
		Appliance<T> a = switchedOn();
		// After switching on, the button shows the off icon and brightness starts at 250.
		assertEquals(R.drawable.wifi_led_off_icon, a.image(R.id.wifi_onoff_item));
		assertEquals(250, ((SeekBar) a.screen.findViewById(R.id.seekbar_item)).getProgress());
		a.tap(R.id.wifi_m3_item, 0x71, 0x03, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.checked_m3_icon, a.background(R.id.wifi_led_m_item));
		a.tap(R.id.wifi_m12_item, 0x71, 0x0C, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.checked_m12_icon, a.background(R.id.wifi_led_m_item));
		a.tap(R.id.wifi_auto_item, 0x71, 0x0D, 0, 0, 0, 0, 0, 0x5A);
		// Auto sends 0x0D and turns its button green. A second tap sends nothing while auto is
		// already on.
		assertEquals(R.drawable.wifi_led_btn_green, a.background(R.id.wifi_auto_item));
		int before = a.module.serialPayloads().size();
		a.screen.findViewById(R.id.wifi_auto_item).performClick();
		TestSupport.settle(300);
		assertEquals("auto is on already", before, a.module.serialPayloads().size());
		a.tap(R.id.speed_status_item, 0x71, 0x20, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.wifi_led_mid_leble), a.text(R.id.speed_status_item));
		before = a.module.serialPayloads().size();
		a.release(R.id.seekbar_item, 100);
		// Brightness goes out in byte 2 with 0x10 in byte 3: releasing at 100 sends 100, 0x10.
		a.sent(before, 0x71, 0, 100, 0x10, 0, 0, 0, 0x5A);
		a.tap(R.id.wifi_onoff_item, 0x71, 0, 0, 0x08, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.wifi_led_on_icon, a.image(R.id.wifi_onoff_item));
		// Switching off sends 0x08 in byte 3 and drops the bar to 0.
		assertEquals(0, ((SeekBar) a.screen.findViewById(R.id.seekbar_item)).getProgress());
	}

	@Test
	public void statusShowsModeSpeedBrightnessAndTimer() {
		Appliance<T> a = online();
		// In this status, 0xC8 gives a brightness of 200, and bytes 5 and 6 (1 and 30) give the
		// timer text "01:30".
		a.status(0x71, 0x23, 0xC8, 0x05, 0x19, 0x01, 0x1E, 0x5A);
		assertEquals(R.drawable.wifi_led_off_icon, a.image(R.id.wifi_onoff_item));
		assertEquals(R.drawable.checked_m3_icon, a.background(R.id.wifi_led_m_item));
		assertEquals(string(R.string.wifi_led_mid_leble), a.text(R.id.speed_status_item));
		assertEquals(200, ((SeekBar) a.screen.findViewById(R.id.seekbar_item)).getProgress());
		assertEquals("01:30", a.text(R.id.time_item));
		// A status with 0x08 in byte 3 shows the on icon and clears the mode highlight.
		a.status(0x71, 0, 0, 0x08, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.wifi_led_on_icon, a.image(R.id.wifi_onoff_item));
		assertEquals(R.drawable.wifi_led_none_bg, a.background(R.id.wifi_led_m_item));
	}

	@Test
	public void timerIsSetRefusedAtZeroAndCancelled() {
		Appliance<T> a = switchedOn();
		// Tapping the timer sends 0x40 before the popup appears. Confirming 0:00 is refused with a
		// toast.
		a.tap(R.id.time_item, 0x71, 0x40, 0, 0, 0, 0, 0, 0x5A);
		a.timerDone(0, 0);
		assertEquals(string(R.string.wifi_led_timeset_toast), ShadowToast.getTextOfLatestToast());
		int before = a.module.serialPayloads().size();
		a.timerDone(1, 30);
		// A valid time sets 0x01 in byte 3, with hours and minutes in bytes 5 and 6.
		a.sent(before, 0x71, 0, 0, 0x01, 0, 1, 30, 0x5A);
		assertEquals("01:30", a.text(R.id.time_item));

		a.tap(R.id.time_item, 0x71, 0x40, 0, 0, 0, 0, 0, 0x5A);
		before = a.module.serialPayloads().size();
		a.popup().getContentView().findViewById(R.id.cancel_item).performClick();
		// Cancelling sends 0x80 in byte 1 and resets the label to its untimed text.
		a.sent(before, 0x71, 0x80, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.wifi_led_timing_leble), a.text(R.id.time_item));
	}
}
