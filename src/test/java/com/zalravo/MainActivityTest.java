/*
 * Tests for the main tabbed screen: each tab shows exactly one fragment and marks its label; back
 * asks before leaving; and recreating the screen leaves a single fragment. Each test builds a
 * fresh MainActivity after TestSupport.reset, and the main looper is idled after each click so
 * that fragment transactions and dialog actions finish before checking.
 */
package com.zalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalravo.fragment.DeviceFragment;
import com.zalravo.fragment.IndexFragment;
import com.zalravo.fragment.MainActivity;
import com.zalravo.fragment.MyFragment;
import com.zalravo.service.ZalraVoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The tabs and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The controller is kept so that recreatedScreenShowsOneSetOfTabs can recreate the same
	 * activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	/**
	 * Returns the only fragment that is not hidden, or null if all are hidden, and fails if more
	 * than one is visible.
	 */
	private Fragment shown() {
		Fragment visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull("one fragment at a time", visible);
				visible = f;
			}
		}
		return visible;
	}

	private int color(int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void eachTabShowsItsFragmentAloneAndIsMarked() {
		// The selected tab's text uses tab_text_color and the others use main_text_color. The
		// Device tab starts selected.
		int selected = main.getResources().getColor(R.color.tab_text_color);
		int normal = main.getResources().getColor(R.color.main_text_color);
		assertTrue(shown() instanceof DeviceFragment);
		assertEquals(selected, color(R.id.device_text));

		main.findViewById(R.id.index_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof IndexFragment);
		assertEquals(selected, color(R.id.index_text));
		assertEquals(normal, color(R.id.device_text));
		assertEquals(R.drawable.main_index_pressed,
				shadowOf(((android.widget.ImageView) main.findViewById(R.id.index_image)).getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.my_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof MyFragment);
		assertEquals(selected, color(R.id.my_text));
		assertEquals(normal, color(R.id.index_text));

		main.findViewById(R.id.device_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof DeviceFragment);
	}

	@Test
	public void backAsksToExitAndOkStopsTheService() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Choosing the negative button must neither stop the service nor finish the screen.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStoppedService());
		assertFalse(main.isFinishing());

		// The second round opens the dialog with the menu key and confirms. That must stop
		// ZalraVoService and finish the activity.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ZalraVoService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreatedScreenShowsOneSetOfTabs() {
		main.findViewById(R.id.my_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreating from the My tab, exactly one fragment exists and it is the Device one.
		assertEquals(1, main.getSupportFragmentManager().getFragments().size());
		assertTrue(shown() instanceof DeviceFragment);
	}
}
