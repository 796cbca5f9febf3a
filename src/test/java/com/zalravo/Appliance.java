package com.zalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldario.ppcs_api.IotSDK;
import com.zalravo.activity.SetWifiActivity;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.model.DeviceModel;
import com.zalravo.shadows.ShadowNDT_API;
import com.zalravo.standin.StandInModule;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** An appliance screen opened as DeviceFragment opens it, against a stand-in module. */
public class Appliance<T extends Activity> {
	public static final String DID = "ZLV-000001-ABCDE";
	public final StandInModule module;
	public final ActivityController<T> controller;
	public final T screen;

	/** With the SDK up, a saved device of this type; the module answers to passwd (null: no module). */
	public Appliance(Class<T> type, int deviceType, String modulePasswd) {
		TestSupport.reset();
		IotSDK.initialize("init", 0, null, "key");
		module = modulePasswd == null ? null : TestSupport.module(DID, modulePasswd, deviceType);
		DeviceModel device = TestSupport.saveDevice(DID, "pw1", deviceType, "Appliance");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("model", device);
		controller = Robolectric.buildActivity(type, intent).setup();
		screen = controller.get();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Runs the main looper, its clock 100 ms ahead a step, until the condition holds. */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 8000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public String status() {
		return text(R.id.status_item);
	}

	public String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public void waitStatus(int stringId) {
		until(() -> status().equals(string(stringId)));
	}

	public Appliance<T> online() {
		waitStatus(R.string.status_online_lable);
		return this;
	}

	public static int resId(Drawable drawable) {
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	public int image(int id) {
		return resId(((ImageView) screen.findViewById(id)).getDrawable());
	}

	public int background(int id) {
		return resId(screen.findViewById(id).getBackground());
	}

	/** Taps the view and waits until the module got this serial payload. */
	public void tap(int id, int... payload) {
		int before = module.serialPayloads().size();
		screen.findViewById(id).performClick();
		sent(before, payload);
	}

	/** Waits until the module got this payload as the next serial frame after the first `before`. */
	public void sent(int before, int... payload) {
		byte[] expected = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			expected[i] = (byte) payload[i];
		}
		until(() -> module.serialPayloads().size() > before);
		List<byte[]> payloads = module.serialPayloads();
		assertEquals(Arrays.toString(expected), Arrays.toString(payloads.get(before)));
		// the acknowledgement follows the send on IotManager's thread
		TestSupport.settle(200);
	}

	/** Pushes a status frame and lets the screen take it. */
	public void status(int... payload) {
		module.push(payload);
		TestSupport.settle(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings icon opens SetWifiActivity with the device; its RESULT_OK closes this screen. */
	public void wifiSettingsCloseTheScreen() {
		screen.findViewById(R.id.setting_item).performClick();
		Intent wifi = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(SetWifiActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals(DID, ((DeviceModel) wifi.getSerializableExtra("model")).getDid());
		shadowOf(screen).receiveResult(wifi, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
	}

	/** Back closes the screen, and leaving it closes the session. */
	public void backClosesScreenAndSession() {
		assertTrue(ShadowNDT_API.openSessions() > 0);
		screen.findViewById(R.id.back_item).performClick();
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		until(() -> ShadowNDT_API.openSessions() == 0);
	}

	/** The timer popup that the screen shows now. */
	public PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup != null && popup.isShowing());
		return popup;
	}

	/** Picks hour and minute on the open timer popup and taps Done. */
	public void timerDone(int hour, int minute) {
		View view = popup().getContentView();
		((WheelView) view.findViewById(R.id.hour_item)).setCurrentItem(hour);
		((WheelView) view.findViewById(R.id.min_item)).setCurrentItem(minute);
		view.findViewById(R.id.done_item).performClick();
	}

	/** Releases the seek bar at this progress, as a finger would. */
	public void release(int seekBarId, int progress) {
		SeekBar bar = (SeekBar) screen.findViewById(seekBarId);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	public boolean visible(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Android tells the screen that the network changed. */
	public void networkChanged() {
		screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many frames of this command the module got. */
	public int frames(int cmd) {
		int count = 0;
		for (byte[] frame : module.received()) {
			if (CoreTest.u16(frame, 2) == cmd) {
				count++;
			}
		}
		return count;
	}

	/** A phone with no mobile radio, its Wi-Fi connected or not. */
	public static void wifiOnly(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}
}
