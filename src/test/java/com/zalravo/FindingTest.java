/*
 * Follows the three ways a new module is found: the LAN search in DeviceSearchActivity, the QR
 * scan in CaptureActivity and SmartConfig in WifiConfigActivity. Modules are registered through
 * StandInModule, either already on the LAN or waiting for Wi-Fi details. Each test checks what the
 * screens list or start in response. rows and row skip the list's header and footer views so that
 * positions count devices only. frame builds camera preview buffers for the scanner, and
 * smartConfig sets up Wi-Fi state before WifiConfigActivity opens.
 */
package com.zalravo;

import static com.zalravo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalravo.activity.DeviceInputActivity;
import com.zalravo.activity.DeviceSearchActivity;
import com.zalravo.activity.WifiConfigActivity;
import com.zalravo.fragment.MainActivity;
import com.zalravo.model.DeviceModel;
import com.zalravo.standin.StandInModule;
import com.zalravo.zxing.CaptureActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Finding new devices: the LAN search, the QR scan and SmartConfig. */
@RunWith(RobolectricTestRunner.class)
public class FindingTest {
	@Before
	@After
	public void clean() {
		TestSupport.reset();
	}

	/**
	 * Only the DID, type, MAC and whether the module starts on the LAN vary between tests, and
	 * every other argument is fixed.
	 */
	private static StandInModule module(String did, int type, String mac, boolean onLan) {
		return StandInModule.add(did, "pw", type, "module", mac, "127.0.0.2", 32108, onLan);
	}

	private static int rows(ListView list) {
		// getCount includes header and footer views, so they are subtracted to count devices only.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static DeviceModel row(ListView list, int i) {
		// Device i sits after the header views in adapter positions.
		return (DeviceModel) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	@Test
	public void lanSearchListsEachModuleOnceAndRefreshAddsNewOnes() {
		module("ZLV-000001-AAAAA", 2, "AA:00:00:00:00:01", true);
		module("ZLV-000002-BBBBB", 11, "AA:00:00:00:00:02", true);
		DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_list_item);
		// The wait ends once both modules are listed and the list is visible.
		waitFor(5000, () -> rows(list) == 2 && list.getVisibility() == View.VISIBLE);
		// Idling lays out the rows so their child views can be read.
		shadowOf(Looper.getMainLooper()).idle();
		View second = list.getChildAt(list.getHeaderViewsCount() + 1);
		// Type 11 is shown with the wifi_csj icon.
		assertEquals(R.drawable.wifi_csj_normal,
				shadowOf(((ImageView) second.findViewById(R.id.type_image_item)).getDrawable()).getCreatedFromResId());

		// A third module joins after the first search, so it must come in through the refresh
		// below.
		module("ZLV-000003-CCCCC", 6, "AA:00:00:00:00:03", true);
		long t = SystemClock.uptimeMillis();
		// The gesture starts near the top of the list and drags down 450 pixels in 50 pixel steps,
		// 50 ms apart, then lifts: a downward pull on the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
		// After the list reaches 3, the settle and the second assert check that it does not grow
		// further, so no module is listed twice.
		waitFor(5000, () -> rows(list) == 3);
		TestSupport.settle(300);
		assertEquals(3, rows(list));
		assertEquals("ZLV-000003-CCCCC", row(list, 2).getDid());

		// Picking a found module opens the add form with its model, carrying type 6, and closes
		// the search.
		list.performItemClick(list, list.getHeaderViewsCount() + 2, 0);
		Intent input = shadowOf(search).getNextStartedActivity();
		assertEquals(DeviceInputActivity.class.getName(), input.getComponent().getClassName());
		assertEquals(6, ((DeviceModel) input.getSerializableExtra("devicemodel")).getDevicetype());
		assertTrue(search.isFinishing());
	}

	@Test
	public void lanSearchWithNoModuleShowsAnEmptyList() {
		DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_list_item);
		// The list is hidden while the search runs. After 6 seconds of idle it must be shown, with
		// no rows.
		assertEquals(View.GONE, list.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(0, rows(list));
	}

	/** An NV21 preview frame, white, with the QR code of text (if any) in it. */
	private static byte[] frame(int width, int height, String text) throws Exception {
		// NV21 holds a full-size luma plane followed by chroma at half that size: 320 by 240 gives
		// 76800 luma bytes and 115200 bytes in all.
		byte[] data = new byte[width * height * 3 / 2];
		// Luma 255 makes every pixel white, and chroma 128 leaves it without colour.
		Arrays.fill(data, (byte) 255);
		Arrays.fill(data, width * height, data.length, (byte) 128);
		// A null text leaves a blank frame, used to check that the scanner does not finish on
		// nothing.
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					if (qr.get(x, y)) {
						// Dark modules of the 200 by 200 code get luma 0, placed 60 pixels in and
						// 20 down. In a 320 by 240 frame that ends at x 259 and y 219, inside the
						// frame.
						data[(y + 20) * width + x + 60] = 0;
					}
				}
			}
		}
		return data;
	}

	@Test
	public void scannedQrCodeOpensTheAddFormWithItsDid() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The scan is reached as a user would, through the add popup's sys_item, which starts
		// CaptureActivity for a result.
		main.findViewById(R.id.add_item).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.sys_item).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		// The scanner's camera is read by reflection so its preview size can be set to the 320 by
		// 240 of the frames below.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(320, 240);
		camera.setParameters(parameters);

		// The blank frame must not finish the scanner, but the frame with a code must, with
		// RESULT_OK.
		shadowOf(camera).invokePreviewCallback(frame(320, 240, null));
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(320, 240, "ZLV-000001-ABCDE"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// Handing the scanner's result back to the main screen makes it open the add form, which
		// must show the scanned DID.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		Intent input = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceInputActivity.class.getName(), input.getComponent().getClassName());
		DeviceInputActivity form = Robolectric.buildActivity(DeviceInputActivity.class, input).setup().get();
		assertEquals("ZLV-000001-ABCDE", ((EditText) form.findViewById(R.id.did_item)).getText().toString());
	}

	@Test
	public void backFromTheScannerCancels() {
		// Built without an intent, the scanner is left with back and must report RESULT_CANCELED.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}

	/**
	 * Sets up a phone joined to "home" over connected Wi-Fi, with "cafe" and "home" in the scan
	 * results, all before the screen is built.
	 */
	private WifiConfigActivity smartConfig() {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		TestSupport.scanResults("cafe", -80, "home", -50);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		for (NetworkInfo each : cm.getAllNetworkInfo()) {
			// a phone's network infos are named; Robolectric's are not
			ReflectionHelpers.setField(each, "mTypeName", each.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		return Robolectric.buildActivity(WifiConfigActivity.class).setup().get();
	}

	@Test
	public void smartConfigPutsAWaitingModuleOnTheLan() {
		// With onLan false the module starts off the LAN, waiting for the details SmartConfig
		// sends.
		StandInModule waiting = module("ZLV-000009-NEWNE", 4, "AA:00:00:00:00:09", false);
		WifiConfigActivity config = smartConfig();
		EditText ssid = (EditText) config.findViewById(R.id.wifi_name_item);
		// The SSID field is prefilled with the connected network's name.
		assertEquals("home", ssid.getText().toString());
		((EditText) config.findViewById(R.id.wifi_pwd_item)).setText("router-pw");
		config.findViewById(R.id.config_btn).performClick();
		waitFor(5000, config::isFinishing);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dev_config_wifi_suc_label),
				ShadowToast.getTextOfLatestToast());
		// The module must now be on the LAN and hold the SSID and password typed into the form.
		assertTrue(waiting.isOnLan());
		assertEquals("home", waiting.ssid());
		assertEquals("router-pw", waiting.wifiPassword());

		// Success also opens DeviceSearchActivity, which must then find just the new module.
		Intent next = shadowOf(config).getNextStartedActivity();
		assertEquals(DeviceSearchActivity.class.getName(), next.getComponent().getClassName());
		DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class, next).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_list_item);
		waitFor(5000, () -> rows(list) == 1);
		assertEquals("ZLV-000009-NEWNE", row(list, 0).getDid());
	}

	@Test
	public void smartConfigWithoutAWaitingModuleFailsAndEmptySsidIsRefused() {
		// No module is waiting, so the attempt must end in the failure toast with the screen left
		// open.
		WifiConfigActivity config = smartConfig();
		((EditText) config.findViewById(R.id.wifi_name_item)).setText("");
		// The field is cleared first to show that picking from the list fills it again.
		TestSupport.pickNetwork(config, "home");
		assertEquals("home", ((EditText) config.findViewById(R.id.wifi_name_item)).getText().toString());
		config.findViewById(R.id.config_btn).performClick();
		waitFor(5000, () -> RuntimeEnvironment.getApplication().getString(R.string.dev_config_wifi_fail_label)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(config.isFinishing());

		((EditText) config.findViewById(R.id.wifi_name_item)).setText("");
		config.findViewById(R.id.config_btn).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifi_config_selected_lable),
				ShadowToast.getTextOfLatestToast());
	}
}
