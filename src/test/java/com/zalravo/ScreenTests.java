package com.zalravo;

import static com.zalravo.Appliance.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalravo.manager.IotManager;
import com.zalravo.shadows.ShadowNDT_API;
import com.zalravo.standin.StandInModule;

import java.time.Duration;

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

	/**
	 * A relogin keeps one heartbeat going. On a phone with no mobile radio, each network switch
	 * logs in again without holding the main thread, and a switch pending when the screen closes
	 * logs nothing in.
	 */
	@Test
	public void reloginsAndNetworkSwitchesOnAWifiOnlyPhone() throws InterruptedException {
		reloginsAndNetworkSwitches(type, deviceType);
	}

	static <T extends Activity> void reloginsAndNetworkSwitches(Class<T> type, int deviceType) throws InterruptedException {
		Appliance<T> a = new Appliance<>(type, deviceType, "pw1").online();
		int logins = a.frames(StandInModule.CMD_LOGIN);
		// IotManager asks for a relogin from its own thread
		Thread relogin = new Thread(((IotManager.IotDataChangeListener) a.screen)::reLogin);
		relogin.start();
		relogin.join();
		Appliance.until(() -> a.frames(StandInModule.CMD_LOGIN) > logins);
		int beats = a.frames(StandInModule.CMD_HEART);
		a.online();
		// the first heartbeat falls due 1 or 3 s after the login, the next 20 s later; the clock
		// moves in steps that leave the sends time to arrive, so none is counted late
		for (int s = 0; s < 10; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			TestSupport.settle(100);
		}
		TestSupport.waitFor(8000, () -> a.frames(StandInModule.CMD_HEART) > beats);
		TestSupport.settle(200);
		int next = a.frames(StandInModule.CMD_HEART);
		for (int s = 0; s < 25; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			TestSupport.settle(40);
		}
		TestSupport.waitFor(8000, () -> a.frames(StandInModule.CMD_HEART) > next);
		TestSupport.settle(200);
		assertEquals("one heartbeat in 25 s", next + 1, a.frames(StandInModule.CMD_HEART));

		Appliance.wifiOnly(true);
		a.networkChanged(); // the state that registering the receiver delivers
		for (int i = 0; i < 2; i++) {
			int before = a.frames(StandInModule.CMD_LOGIN);
			a.networkChanged();
			assertEquals(string(R.string.status_connecting_lable), a.status());
			a.module.push(0); // ends the stopped receiver's read, as its 5 s timeout would
			TestSupport.settle(100);
			long start = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
			assertTrue("the main thread was held", System.nanoTime() - start < 2_000_000_000L);
			Appliance.until(() -> a.frames(StandInModule.CMD_LOGIN) > before);
			a.online();
		}

		Appliance.wifiOnly(false);
		a.networkChanged();
		assertEquals(string(R.string.status_no_net_lable), a.status());
		Appliance.wifiOnly(true);
		a.networkChanged();
		a.controller.pause().stop().destroy();
		Appliance.until(() -> ShadowNDT_API.openSessions() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		TestSupport.settle(500);
		assertEquals(0, ShadowNDT_API.openSessions());

		Appliance.wifiOnly(false);
		new Appliance<>(type, deviceType, "pw1").waitStatus(R.string.status_no_net_lable);
	}
}
