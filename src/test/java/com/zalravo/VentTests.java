/*
 * Gives both ventilation screens one set of checks. Control taps must change the power, feature
 * and fan icons and texts. Status frames fill the humidity, temperature, Wi-Fi, timer and error
 * fields. The timer popup opens at the reported hour, sends a chosen hour or a cancel, and opens
 * again after a dismiss.
 */
package com.zalravo;

import static com.zalravo.Appliance.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalravo.component.wheelview.WheelView;

import org.junit.Test;

/** What the dehumidifier (type 7) and the ventilator (type 11) share. */
public abstract class VentTests<T extends Activity> extends ScreenTests<T> {
	protected VentTests(Class<T> type, int deviceType) {
		super(type, deviceType);
	}

	@Test
	public void powerFeaturesAndFanFollowTheAck() {
		Appliance<T> a = online();
		a.tap(R.id.onoff_item, 0x71, 0x01, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.csj_on_icon, a.image(R.id.onoff_item));
		a.tap(R.id.nf_item, 0x71, 0x03, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.csj_nf_pressed, a.image(R.id.nf_item));
		a.tap(R.id.dlhq_item, 0x71, 0x16, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.csj_dlhq_pressed, a.image(R.id.dlhq_item));
		a.tap(R.id.nf_item, 0x71, 0x04, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.csj_nf_normal, a.image(R.id.nf_item));
		// Fan taps step the speed: the 0x10 answer shows low with the first strength icon, and
		// 0x11 shows mid.
		a.tap(R.id.fs_item, 0x71, 0x10, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.wifi_csj_fs_low_lable), a.text(R.id.fs_status_item));
		assertEquals(R.drawable.wifi_csj_strong_1, a.image(R.id.strong_item));
		a.tap(R.id.fs_item, 0x71, 0x11, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.wifi_csj_fs_mid_lable), a.text(R.id.fs_status_item));
		a.tap(R.id.onoff_item, 0x71, 0x02, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.csj_off_icon, a.image(R.id.onoff_item));
	}

	@Test
	public void statusShowsHumidityTemperatureWifiAndErrors() {
		Appliance<T> a = online();
		// Power shows off until a status arrives, so the on icon after the next frame comes from
		// the status alone.
		assertEquals("before a status", R.drawable.csj_off_icon, a.image(R.id.onoff_item));
		// This frame gives 55 on the 60 humidity background, 25℃ from 0x19, the fourth Wi-Fi icon,
		// low fan and a 5-hour timer from 0x05.
		a.status(0x71, 0x95, 0x55, 0x30, 0x05, 0x19, 0x37, 0x5A);
		assertEquals(R.drawable.csj_on_icon, a.image(R.id.onoff_item));
		assertEquals("55", a.text(R.id.sd_val_item));
		assertEquals(R.drawable.wifi_csj_sd_60, a.background(R.id.sd_bg_item));
		assertEquals(string(R.string.wifi_csj_sw_lable) + ":25℃  ", a.text(R.id.cur_sd_item));
		assertEquals(R.drawable.wifi_csj_wf_4, a.image(R.id.wifi_status_item));
		assertEquals(string(R.string.wifi_csj_fs_low_lable), a.text(R.id.fs_status_item));
		assertEquals("05 " + string(R.string.wifi_csj_hrs_lable), a.text(R.id.time_val_item));
		// With 0x04 and 0 in place of 0x30 and 0x05, the humidity field shows H7 and the error
		// text appears. 0x85 gives -05℃, again with the top bit as the sign.
		a.status(0x71, 0x95, 0x55, 0x04, 0, 0x85, 0x37, 0x5A);
		assertEquals("H7", a.text(R.id.sd_val_item));
		assertTrue(a.visible(R.id.err_item));
		assertEquals(string(R.string.wifi_csj_err1_lable), a.text(R.id.err_item));
		assertEquals(string(R.string.wifi_csj_sw_lable) + ":-05℃  ", a.text(R.id.cur_sd_item));
	}

	@Test
	public void timerOpensAtTheReportedHourSendsAndCancels() {
		Appliance<T> a = online();
		a.status(0x71, 0x95, 0x55, 0x30, 0x05, 0x19, 0x37, 0x5A);
		a.tap(R.id.time_set_item, 0x71, 0x13, 0, 0, 0, 0, 0, 0x5A);
		WheelView hours = (WheelView) a.popup().getContentView().findViewById(R.id.hour_item);
		// The wheel starts at 1 h on index 0, so the reported 5 h opens at index 4. Index 7 sends
		// 8 in the sixth byte and shows 08.
		assertEquals("opens at 5 h", 4, hours.getCurrentItem());
		hours.setCurrentItem(7);
		int before = a.module.serialPayloads().size();
		a.popup().getContentView().findViewById(R.id.done_item).performClick();
		a.sent(before, 0x71, 0x14, 0, 0, 0, 8, 0, 0x5A);
		assertEquals("08 " + string(R.string.wifi_csj_hrs_lable), a.text(R.id.time_val_item));
		assertEquals(R.drawable.csj_time_pressed, a.image(R.id.time_set_item));

		a.tap(R.id.time_set_item, 0x71, 0x13, 0, 0, 0, 0, 0, 0x5A);
		before = a.module.serialPayloads().size();
		// Cancel sends 0x15 with the hour at 0 and returns the timer icon to normal.
		a.popup().getContentView().findViewById(R.id.cancel_item).performClick();
		a.sent(before, 0x71, 0x15, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.csj_time_normal, a.image(R.id.time_set_item));

		a.tap(R.id.time_set_item, 0x71, 0x13, 0, 0, 0, 0, 0, 0x5A);
		// After a dismiss, the next tap must still be able to open the popup.
		a.popup().dismiss(); // a touch outside it
		a.tap(R.id.time_set_item, 0x71, 0x13, 0, 0, 0, 0, 0, 0x5A);
		assertTrue("opens again", a.popup().isShowing());
	}
}
