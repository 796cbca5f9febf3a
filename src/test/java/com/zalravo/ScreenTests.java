package com.zalravo;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;

/** What every appliance screen does: connect, open its Wi-Fi settings, and leave. */
public abstract class ScreenTests<T extends Activity> {
	private final Class<T> type;
	private final int deviceType;

	protected ScreenTests(Class<T> type, int deviceType) {
		this.type = type;
		this.deviceType = deviceType;
	}

	protected Appliance<T> online() {
		return new Appliance<>(type, deviceType, "pw1").online();
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	@Test
	public void connectsOrSaysWhyNot() {
		online();
		new Appliance<>(type, deviceType, "other").waitStatus(R.string.status_err_pwd_lable);
		Appliance<T> absent = new Appliance<>(type, deviceType, null);
		absent.waitStatus(R.string.status_offline_lable);
		offlineLook(absent);
	}

	/** What a screen resets when its module does not answer. */
	protected void offlineLook(Appliance<T> absent) {
	}

	@Test
	public void wifiSettingsCloseTheScreen() {
		online().wifiSettingsCloseTheScreen();
	}

	@Test
	public void backClosesTheSession() {
		online().backClosesScreenAndSession();
	}
}
