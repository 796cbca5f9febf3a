/*
 * Robolectric tests for the fruit-dryer screen (device type 13), driven through Appliance helpers
 * that bring a session online, push status frames and check the frames sent back. Every frame is
 * eight values that begin with 0x71 and end with 0x5A. The power and start buttons send a
 * different command depending on the last status received. The timer, temperature and mode pickers
 * each turn a choice into one outgoing frame and update the display.
 */
package com.zalravo;

import static com.zalravo.Appliance.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalravo.activity.SetWifiActivity;
import com.zalravo.activity.WiFiFruitDryActivity;
import com.zalravo.activity.WiFiFruitDryModeSetActivity;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.model.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FruitDryTest {
	/** on and running, 50 °C, 08:00, device mode 2 (picture 1) */
	private static final int[] RUNNING = { 0x71, 0x03, 0x32, 0, 0x08, 0, 0x02, 0x5A };

	/**
	 * Runs after every test so that whatever state TestSupport holds does not leak into the next
	 * test.
	 */
	@After
	public void tearDown() {
		TestSupport.reset();
	}

	private static Appliance<WiFiFruitDryActivity> online() {
		// Every test except connectsOrSaysWhyNot starts here, using device type 13 and the
		// password "pw1", which the first test shows is the one that connects.
		return new Appliance<>(WiFiFruitDryActivity.class, 13, "pw1").online();
	}

	@Test
	public void connectsOrSaysWhyNot() {
		online();
		// With the same type, a different password is expected to end on the wrong-password label,
		// and a null password on the offline label.
		new Appliance<>(WiFiFruitDryActivity.class, 13, "other").waitStatus(R.string.status_err_pwd_lable);
		new Appliance<>(WiFiFruitDryActivity.class, 13, null).waitStatus(R.string.status_offline_lable);
	}

	@Test
	public void reloginsAndNetworkSwitchesOnAWifiOnlyPhone() throws InterruptedException {
		ScreenTests.reloginsAndNetworkSwitches(WiFiFruitDryActivity.class, 13);
	}

	@Test
	public void powerAndStartAreSentAsTheStatusSays() {
		Appliance<WiFiFruitDryActivity> a = online();
		// Before any status arrives, power sends command 0x01. The status that follows, with 0x01
		// in byte 1, makes the power label read "off", meaning the button now offers to switch
		// off.
		a.tap(R.id.ib_ggj_on, 0x71, 0x01, 0, 0, 0, 0, 0, 0x5A);
		a.status(0x71, 0x01, 0x32, 0, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.ggj_power_off), a.text(R.id.tv_power));
		a.tap(R.id.ib_ggj_start, 0x71, 0x03, 0, 0, 0, 0, 0, 0x5A);
		a.status(RUNNING);
		assertEquals(R.drawable.ggj_start_on, a.background(R.id.ib_ggj_start));
		// Once RUNNING has been received, the same two buttons send 0x04 and 0x02 instead of 0x03
		// and 0x01.
		a.tap(R.id.ib_ggj_start, 0x71, 0x04, 0, 0, 0, 0, 0, 0x5A);
		a.tap(R.id.ib_ggj_on, 0x71, 0x02, 0, 0, 0, 0, 0, 0x5A);
	}

	@Test
	public void statusShowsTemperatureTimerModeAndError() {
		Appliance<WiFiFruitDryActivity> a = online();
		a.status(RUNNING);
		// From RUNNING, 0x32 (50) shows as the digits 0, 5, 0, and the timer byte 0x08 shows as 0,
		// 8.
		assertEquals(R.drawable.digit0, a.image(R.id.iv_thermo1));
		assertEquals(R.drawable.digit5, a.image(R.id.iv_thermo2));
		assertEquals(R.drawable.digit0, a.image(R.id.iv_thermo3));
		assertEquals(R.drawable.ggj_wd4, a.image(R.id.iv_progress));
		assertEquals(R.drawable.digit0, a.image(R.id.iv_timer1));
		assertEquals(R.drawable.digit8, a.image(R.id.iv_timer2));
		assertEquals(R.drawable.ggj_mode1, a.image(R.id.iv_mode));
		assertTrue(a.visible(R.id.iv_c));
		// A status with 0x0B in byte 1 replaces the temperature digits with the letters E and r.
		a.status(0x71, 0x0B, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.z_e, a.image(R.id.iv_thermo1));
		assertEquals(R.drawable.z_r, a.image(R.id.iv_thermo2));
	}

	@Test
	public void timerAndTemperaturePopupsSendTheirValue() {
		Appliance<WiFiFruitDryActivity> a = online();
		a.status(RUNNING);
		a.screen.findViewById(R.id.ib_ggj_timer).performClick();
		// Confirming 0:00 is refused with a toast, so the popup is opened again before a real
		// value is chosen.
		a.timerDone(0, 0);
		assertEquals(string(R.string.wifi_led_timeset_toast), ShadowToast.getTextOfLatestToast());
		a.screen.findViewById(R.id.ib_ggj_timer).performClick();
		int before = a.module.serialPayloads().size();
		a.timerDone(2, 15);
		// Hours and minutes go out unchanged in bytes 2 and 3: 2 h 15 min gives 2, 15.
		a.sent(before, 0x71, 0x05, 2, 15, 0, 0, 0, 0x5A);

		a.screen.findViewById(R.id.ib_ggj_thermo).performClick();
		((WheelView) a.popup().getContentView().findViewById(R.id.min_item)).setCurrentItem(5);
		before = a.module.serialPayloads().size();
		a.popup().getContentView().findViewById(R.id.done_item).performClick();
		a.sent(before, 0x71, 0x06, 60, 0, 0, 0, 0, 0x5A);
	}

	@Test
	public void pickedModeIsSentAndShown() {
		Appliance<WiFiFruitDryActivity> a = online();
		a.status(RUNNING);
		a.screen.findViewById(R.id.ib_ggj_mode).performClick();
		Intent pick = shadowOf(a.screen).getNextStartedActivityForResult().intent;
		assertEquals(WiFiFruitDryModeSetActivity.class.getName(), pick.getComponent().getClassName());
		WiFiFruitDryModeSetActivity modes = Robolectric.buildActivity(WiFiFruitDryModeSetActivity.class, pick).setup().get();
		modes.findViewById(R.id.ib_ggj_mode3).performClick();
		assertTrue(modes.isFinishing());
		// The picker reports its choice through the result code, which carries the drawable id of
		// the chosen mode picture rather than RESULT_OK.
		assertEquals(R.drawable.ggj_mode3, shadowOf(modes).getResultCode());
		int before = a.module.serialPayloads().size();
		// Handing that result back to the dryer screen is what sends the mode frame (10 for the
		// third mode) and swaps the mode picture.
		shadowOf(a.screen).receiveResult(pick, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
		a.sent(before, 0x71, 0x20, 10, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.ggj_mode3, a.image(R.id.iv_mode));
	}

	@Test
	public void settingsIconOpensWifiSettings() {
		Appliance<WiFiFruitDryActivity> a = online();
		a.screen.findViewById(R.id.setting_item).performClick();
		Intent wifi = shadowOf(a.screen).getNextStartedActivityForResult().intent;
		assertEquals(SetWifiActivity.class.getName(), wifi.getComponent().getClassName());
		// The Wi-Fi settings screen is given the device model as the serializable extra "model",
		// and its id must match Appliance.DID.
		assertEquals(Appliance.DID, ((DeviceModel) wifi.getSerializableExtra("model")).getDid());
	}

	@Test
	public void backClosesTheSession() {
		online().backClosesScreenAndSession();
	}
}
