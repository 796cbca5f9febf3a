/*
 * Checks the two screens that change a saved module. DevConfigActivity writes a new DID and
 * password to the module and then to DeviceDao, and SetWifiActivity sends the module a network
 * name and password. setUp initialises IotSDK, registers a module and saves a device row with the
 * same DID, password and type, so each screen opened with that row has a module to reach. The
 * tests wait on the button's state or label because the screens reach the module in the
 * background. Some tests remove the module or cut the network to see the offline paths.
 */
package com.zalravo;

import static com.zalravo.TestSupport.module;
import static com.zalravo.TestSupport.saveDevice;
import static com.zalravo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldario.ppcs_api.IotSDK;
import com.zalravo.activity.DevConfigActivity;
import com.zalravo.activity.SetWifiActivity;
import com.zalravo.model.DeviceModel;
import com.zalravo.standin.StandInModule;
import com.zalravo.store.DeviceDao;
import com.zalravo.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** DevConfigActivity (the module's DID and password) and SetWifiActivity (its Wi-Fi). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	private StandInModule module;
	private DeviceModel device;

	@Before
	public void setUp() {
		TestSupport.reset();
		// The SDK is set up before the module is registered and before any screen opens.
		IotSDK.initialize("init", 0, null, "key");
		module = module("ZLV-000001-ABCDE", "pw1", 2);
		device = saveDevice("ZLV-000001-ABCDE", "pw1", 2, "Lamp");
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Each call builds a fresh DevConfigActivity for the saved device, passed under the "model"
	 * extra.
	 */
	private DevConfigActivity config() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevConfigActivity.class).putExtra("model", device);
		return Robolectric.buildActivity(DevConfigActivity.class, intent).setup().get();
	}

	@Test
	public void newPasswordAndDidReachTheModuleAndTheStore() {
		DevConfigActivity config = config();
		Button button = (Button) config.findViewById(R.id.config_btn);
		// The button stays disabled until the screen has reached the module, and then it shows the
		// set label.
		waitFor(5000, button::isEnabled);
		assertEquals(string(R.string.wifi_config_set_lable), button.getText().toString());

		((EditText) config.findViewById(R.id.pwd_item)).setText("pw2");
		((EditText) config.findViewById(R.id.id_item)).setText("ZLV-000002-FGHIJ");
		// Both the DID and the password change in one tap, and the screen closes once the write
		// goes through.
		button.performClick();
		waitFor(5000, config::isFinishing);
		// The module is polled for the new DID, and after that the store row must hold the new DID
		// and password too.
		waitFor(5000, () -> "ZLV-000002-FGHIJ".equals(module.did()));
		assertEquals("pw2", module.password());
		assertEquals(string(R.string.wifi_cfg_conn_suc_lable), ShadowToast.getTextOfLatestToast());
		DeviceModel row = DeviceDao.getInstance(config).queryDevices().get(0);
		assertEquals("ZLV-000002-FGHIJ", row.getDid());
		assertEquals("pw2", row.getPasswd());
	}

	@Test
	public void passwordThatDoesNotReachTheModuleIsNotStored() {
		DevConfigActivity config = config();
		Button button = (Button) config.findViewById(R.id.config_btn);
		waitFor(5000, button::isEnabled);
		// Reset comes only after the button is enabled, so the screen is already connected when
		// the module goes away before pw2 is sent.
		StandInModule.reset();
		((EditText) config.findViewById(R.id.pwd_item)).setText("pw2");
		button.performClick();
		// With no completion to wait for, a fixed settle gives the attempt time before the row is
		// checked to still hold pw1.
		TestSupport.settle(1500);
		assertEquals("pw1", DeviceDao.getInstance(config).queryDevices().get(0).getPasswd());
	}

	@Test
	public void absentModuleStaysOfflineAndNoNetworkIsSaid() {
		// With no module from the start, the button's label settles on the offline text, and
		// tapping it only shows a toast.
		StandInModule.reset();
		DevConfigActivity config = config();
		TextView button = (TextView) config.findViewById(R.id.config_btn);
		waitFor(5000, () -> button.getText().toString().equals(string(R.string.wifi_cfg_conn_offline_lable)));
		button.performClick();
		assertEquals(string(R.string.wifi_cfg_conn_toast_lable), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected, so no network is available at all.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					true, NetworkInfo.State.DISCONNECTED));
		}
		// A new screen is built after the change, and it must show the no-network label.
		DevConfigActivity offline = config();
		TextView offlineButton = (TextView) offline.findViewById(R.id.config_btn);
		waitFor(5000, () -> offlineButton.getText().toString().equals(string(R.string.status_no_net_lable)));
	}

	@Test
	public void scanButtonFillsTheDid() {
		DevConfigActivity config = config();
		config.findViewById(R.id.scan_item).performClick();
		Intent scan = shadowOf(config).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's reply carries the code under "result", which the screen copies into the
		// DID field.
		shadowOf(config).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ZLV-SCANNED"));
		assertEquals("ZLV-SCANNED", ((EditText) config.findViewById(R.id.id_item)).getText().toString());
	}

	@Test
	public void wifiSettingsReachTheModuleAndCloseWithOk() {
		// Three scan results are offered, and the test later picks "home".
		TestSupport.scanResults("cafe", -80, "home", -50, "office", -65);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetWifiActivity.class).putExtra("model", device);
		SetWifiActivity wifi = Robolectric.buildActivity(SetWifiActivity.class, intent).setup().get();
		// Tapping before a network is chosen is refused with the select-network toast.
		wifi.findViewById(R.id.config_btn).performClick();
		assertEquals(string(R.string.wifi_config_selected_lable), ShadowToast.getTextOfLatestToast());

		TestSupport.pickNetwork(wifi, "home");
		assertEquals("home", ((EditText) wifi.findViewById(R.id.wifi_name_item)).getText().toString());
		((EditText) wifi.findViewById(R.id.wifi_pwd_item)).setText("router-pw");
		wifi.findViewById(R.id.config_btn).performClick();
		// The screen closes with RESULT_OK once the module holds the chosen SSID and the router
		// password.
		waitFor(5000, wifi::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
		assertEquals("home", module.ssid());
		assertEquals("router-pw", module.wifiPassword());
	}
}
