package com.zalravo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListAdapter;

import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.model.WifiModel;
import com.zalravo.shadows.ShadowIOTAPI;
import com.zalravo.shadows.ShadowNDT_API;
import com.zalravo.standin.StandInModule;
import com.zalravo.store.DatabaseHelper;
import com.zalravo.store.DeviceDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: a clean start, and waiting for the app's background work. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Forgets the IotManager singleton and the stand-in modules that an earlier test left. */
	public static void reset() {
		if (IotManager.instance != null) {
			IotManager.instance.stopRecvThread();
			IotManager.instance.destroy();
			IotManager.instance = null;
		}
		StandInModule.reset();
		ShadowNDT_API.reset();
		ShadowIOTAPI.reset();
		forget(DeviceDao.class, "instance");
		forget(DatabaseHelper.class, "mInstance");
	}

	/** The store's singletons keep the first test's context and database: drop them. */
	private static void forget(Class<?> type, String field) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, or fails after timeoutMs. */
	public static void waitFor(long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the background threads and the main looper run for a while. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets what WifiManager's last scan found: SSID and level (dBm) pairs. */
	public static void scanResults(Object... ssidAndLevel) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < ssidAndLevel.length; i += 2) {
			ScanResult result = new ScanResult();
			result.SSID = (String) ssidAndLevel[i];
			result.level = (Integer) ssidAndLevel[i + 1];
			results.add(result);
		}
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(results);
	}

	/**
	 * Taps the SSID field and picks this network from the list. (Robolectric's WifiManager rates
	 * every level alike, so the list keeps the scan's order here.)
	 */
	public static void pickNetwork(Activity screen, String ssid) {
		screen.findViewById(R.id.wifi_name_item).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter rows = picker.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (((WifiModel) rows.getItem(i)).getName().equals(ssid)) {
				picker.getListView().performItemClick(picker.getListView(), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(ssid + " is not listed");
	}

	public static DeviceModel saveDevice(String did, String passwd, int type, String name) {
		DeviceModel device = new DeviceModel();
		device.setDid(did);
		device.setPasswd(passwd);
		device.setType(type);
		device.setName(name);
		DeviceDao.getInstance(RuntimeEnvironment.getApplication()).saveDevice(device);
		return device;
	}

	public static StandInModule module(String did, String passwd, int type) {
		return StandInModule.add(did, passwd, type, "module " + did, "AA:BB:CC:00:00:0" + type, "127.0.0.2", 32108, true);
	}
}
