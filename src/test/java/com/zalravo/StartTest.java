/*
 * Follows the start from the launcher intent to the tab screen. It checks the splash background,
 * starts the requested SDK service by hand and waits for the shadowed SDK to initialise. It then
 * moves the main looper's clock to see the tabs open and the splash finish. A second test checks
 * that leaving the splash early opens nothing.
 */
package com.zalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalravo.activity.WelcomeActivity;
import com.zalravo.fragment.MainActivity;
import com.zalravo.service.ZalraVoService;
import com.zalravo.shadows.ShadowNDT_API;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher: splash, the SDK service, then the tabs after two seconds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Resetting both before and after each test keeps one test's singletons and modules out of the
	 * next, even when a test fails midway.
	 */
	@Before
	@After
	public void clean() {
		TestSupport.reset();
	}

	@Test
	public void launcherShowsSplashStartsServiceThenOpensMain() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalravo");
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

		assertNotNull(splash.findViewById(R.id.welcome_view).getBackground());
		Intent service = shadowOf(splash).getNextStartedService();
		assertEquals(ZalraVoService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records a started service's intent, so the service is created and given
		// its start command here.
		Robolectric.buildService(ZalraVoService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor(5000, ShadowNDT_API::isInitialized);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Nothing has started at one second and MainActivity has started at two, so the splash
		// delay falls after 1 s and by 2 s.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull(main.findViewById(R.id.device_list_view));
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Three seconds is past the two-second delay, so a start still pending would have been
		// recorded by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
