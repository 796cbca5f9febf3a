/*
 * Shared tests for the lamp screens, run once for each subclass's activity and device type. They
 * cover power, mode, season and brightness commands; how a status frame sets the power icon,
 * preset, brightness and timer; and the timer popup's set, zero-refusal and cancel paths. The
 * brightness bar is sent with an offset of two: progress 50 goes out as 52.
 */
package com.zalravo;

import static com.zalravo.Appliance.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What the lamp (type 2) and the RGB lamp (type 3) share. */
public abstract class LampTests<T extends Activity> extends ScreenTests<T> {
	protected LampTests(Class<T> type, int deviceType) {
		super(type, deviceType);
	}

	@Test
	public void powerModeSeasonAndBrightnessAreSent() {
		Appliance<T> a = online();
		// Power on sends 0x09. The button then shows the off icon and the top picture lights up.
		// Power off later sends 0x0A and greys the picture again.
		a.tap(R.id.close_item, 0x71, 0x09, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.wifi_heater_off, a.image(R.id.close_item));
		assertEquals(R.drawable.wifi_lamp_top_icon, a.image(R.id.top_img_item));
		a.tap(R.id.mode_item, 0x71, 0x05, 0, 0, 0, 0, 0, 0x5A);
		// A second mode tap sends 0x06 instead of 0x05, and after it the brightness bar reads 88.
		a.tap(R.id.mode_item, 0x71, 0x06, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(88, ((SeekBar) a.screen.findViewById(R.id.seekbar_item)).getProgress());
		a.tap(R.id.season_item, 0x71, 0x01, 0, 0, 0, 0, 0, 0x5A);
		assertEquals("5000k", a.text(R.id.prgoress_source_text_item));
		int before = a.module.serialPayloads().size();
		a.release(R.id.seekbar_item, 50);
		// Releasing the bar at 50 sends 52 in byte 2.
		a.sent(before, 0x71, 0x12, 52, 0, 0, 0, 0, 0x5A);
		a.tap(R.id.close_item, 0x71, 0x0A, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.wifi_heater_on, a.image(R.id.close_item));
		assertEquals(R.drawable.wifi_lamp_top_grey, a.image(R.id.top_img_item));
	}

	@Test
	public void brightnessTurnsTheLampOnInTheTopPictureToo() {
		Appliance<T> a = online();
		int before = a.module.serialPayloads().size();
		a.release(R.id.seekbar_item, 100);
		a.sent(before, 0x71, 0x12, 102, 0, 0, 0, 0, 0x5A);
		// Raising brightness from the off state also lights the top picture, not only the bar.
		assertEquals(R.drawable.wifi_lamp_top_icon, a.image(R.id.top_img_item));
	}

	@Test
	public void statusShowsPowerPresetTimerAndBrightness() {
		Appliance<T> a = online();
		a.status(0x71, 0x61, 0x21, 0x1E, 0, 0, 0x34, 0x5A);
		assertEquals(R.drawable.wifi_heater_off, a.image(R.id.close_item));
		assertEquals("5000k", a.text(R.id.prgoress_source_text_item));
		// Brightness byte 0x34 (52) shows as progress 50, the reverse of the send offset.
		assertEquals(50, ((SeekBar) a.screen.findViewById(R.id.seekbar_item)).getProgress());
		assertEquals("01:30", a.text(R.id.lamp_timeset_item));
		assertEquals(R.drawable.wifi_lamp_orager, a.background(R.id.lamp_light_mode_item));
		assertNotEquals(string(R.string.wifi_lamp_xyd_label), a.text(R.id.lamp_light_mode_item));
		a.status(0x71, 0x88, 0x40, 0, 64, 64, 0, 0x5A);
		assertEquals(R.drawable.wifi_heater_on, a.image(R.id.close_item));
		// The second status shows the on icon and the unset timer label. Byte 5 of 64 puts the
		// colour bar at 151.
		assertEquals(string(R.string.wifi_lamp_time_set_lable), a.text(R.id.lamp_timeset_item));
		assertEquals(151, ((SeekBar) a.screen.findViewById(R.id.source_seekbar_item)).getProgress());
	}

	@Test
	public void timerIsSetRefusedAtZeroAndCancelled() {
		Appliance<T> a = online();
		a.tap(R.id.close_item, 0x71, 0x09, 0, 0, 0, 0, 0, 0x5A);
		// Tapping the timer sends 0x0B before the popup appears. Confirming 0:00 shows a toast;
		// confirming 1:30 sends 0x0C with the hours and minutes in bytes 5 and 6.
		a.tap(R.id.lamp_timeset_item, 0x71, 0x0B, 0, 0, 0, 0, 0, 0x5A);
		a.timerDone(0, 0);
		assertEquals(string(R.string.wifi_led_timeset_toast), ShadowToast.getTextOfLatestToast());
		int before = a.module.serialPayloads().size();
		a.timerDone(1, 30);
		a.sent(before, 0x71, 0x0C, 0, 0, 0, 1, 30, 0x5A);
		assertEquals("01:30", a.text(R.id.lamp_timeset_item));

		a.tap(R.id.lamp_timeset_item, 0x71, 0x0B, 0, 0, 0, 0, 0, 0x5A);
		before = a.module.serialPayloads().size();
		a.popup().getContentView().findViewById(R.id.cancel_item).performClick();
		// Cancelling the popup sends 0x0D and restores the unset label.
		a.sent(before, 0x71, 0x0D, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.wifi_lamp_time_set_lable), a.text(R.id.lamp_timeset_item));
	}
}
