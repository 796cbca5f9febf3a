package com.zalravo.shadows;

import com.priveno.jni.IOTAPI;
import com.zalravo.standin.StandInModule;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * STAND-IN for the LAN search SDK's native library (iot), which cannot be had here. A Robolectric
 * shadow of the JNI wrapper: SearchDevice reports, from a background thread, every StandInModule
 * that is on the LAN to the registered object's CallBack_SearchDevice(String), one JSON object each.
 */
@Implements(IOTAPI.class)
public class ShadowIOTAPI {
	private static volatile Object callback;

	@Resetter
	public static void reset() {
		callback = null;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	public static int RegisterSearchDeviceCallback(Object obj) {
		callback = obj;
		return 0;
	}

	@Implementation
	public static int SearchDevice() {
		final Object target = callback;
		if (target == null) {
			return -1;
		}
		Thread search = new Thread(new Runnable() {
			@Override
			public void run() {
				for (StandInModule module : StandInModule.all()) {
					if (module.isOnLan()) {
						report(target, module);
					}
				}
			}
		}, "stand-in LAN search");
		search.start();
		return 0;
	}

	private static void report(Object target, StandInModule module) {
		try {
			JSONObject json = new JSONObject();
			json.put("DeviceID", module.did());
			json.put("DeviceName", module.name());
			json.put("DeviceType", module.type());
			json.put("Port", module.port());
			json.put("IP", module.ip());
			json.put("Mac", module.mac());
			target.getClass().getMethod("CallBack_SearchDevice", String.class).invoke(target, json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
