/*
 * Shared tests for the oven screens. Buttons send nothing until a first status arrives, then send
 * their command and follow the reply. Status frames set the three temperature digits, the dial
 * background, the °C/°F mark, the time and fan digits, and error codes. The menu grid and the
 * cook-time, temperature and preset wheel popups each send one frame and redraw the display.
 * switchedOn applies the ON status, and drag scrolls a wheel with real touch events where setting
 * an item is not enough.
 */
package com.zalravo;

import static com.zalravo.Appliance.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalravo.component.wheelview.WheelView;

import org.junit.Test;

/** What the three ovens (types 8, 10 and 9) share. */
public abstract class OvenTests<T extends Activity> extends ScreenTests<T> {
	/** on, 180 °C, 30 min, fan 2, idle */
	static final int[] ON = { 0x71, 0x12, 0x1E, 0x40, 0x40, 0, 0, 0x5A };
	protected OvenTests(Class<T> type, int deviceType) {
		super(type, deviceType);
	}

	protected Appliance<T> switchedOn() {
		Appliance<T> a = online();
		a.status(ON);
		return a;
	}

	/**
	 * Checks the given drawables in order against t2, t1 and t0, leading digit first, so 180 is
	 * o1, o8, o0. Fewer arguments check only the leading views.
	 */
	private static void digits(Appliance<?> a, int... ids) {
		int[] views = { R.id.t2_item, R.id.t1_item, R.id.t0_item };
		for (int i = 0; i < ids.length; i++) {
			assertEquals("digit " + i, ids[i], a.image(views[i]));
		}
	}

	private static WheelView wheel(PopupWindow popup, int id) {
		return (WheelView) popup.getContentView().findViewById(id);
	}

	@Test
	public void buttonsWaitForAStatusThenFollowTheAck() {
		Appliance<T> a = online();
		a.screen.findViewById(R.id.onoff_item).performClick();
		TestSupport.settle(300);
		// With no status received yet, power sends nothing at all.
		assertTrue(a.module.serialPayloads().isEmpty());
		a.status(0x71, 0x12, 0, 0, 0, 0, 0, 0x5A);
		a.tap(R.id.onoff_item, 0x71, 0x01, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.oven_onoff_noraml, a.image(R.id.onoff_item));

		a.status(ON);
		a.tap(R.id.zd_item, 0x71, 0x06, 0, 0, 0, 0, 0, 0x5A);
		// After 0x06 is sent, the zd button's image becomes an AnimationDrawable.
		assertTrue(((ImageView) a.screen.findViewById(R.id.zd_item)).getDrawable() instanceof AnimationDrawable);
		a.tap(R.id.speed_item, 0x71, 0x09, 3, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.o3, a.image(R.id.speed_level_item));
		a.tap(R.id.start_item, 0x71, 0x0A, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(string(R.string.oven_stop_lable), a.text(R.id.start_item));
	}

	@Test
	public void statusShowsTemperatureUnitTimeFanAndCodes() {
		Appliance<T> a = switchedOn();
		digits(a, R.drawable.o1, R.drawable.o8, R.drawable.o0);
		assertEquals(R.drawable.oven_wd18, a.background(R.id.wd_bg_item));
		// The ON status shows °C, 30 as the time digits 3 and 0, the minute icon, and fan 2.
		assertEquals(R.drawable.oven_c_pressed, a.image(R.id.c_itme));
		assertEquals(R.drawable.o3, a.image(R.id.c1_item));
		assertEquals(R.drawable.o0, a.image(R.id.c0_item));
		assertEquals(R.drawable.oven_m_icon, a.image(R.id.time_type_item));
		assertEquals(R.drawable.o2, a.image(R.id.speed_level_item));

		// Changing byte 4 from 0x40 to 0xC0 switches to °F. Byte 5 of 0x08 shows the code E1 in
		// the time digits and hides the time unit.
		a.status(0x71, 0x12, 0x1E, 0x40, 0xC0, 0x08, 0, 0x5A);
		assertEquals(R.drawable.oven_f_pressed, a.image(R.id.f_item));
		assertEquals("°F shows beside °C", a.screen.findViewById(R.id.c_itme).getWidth(), a.screen.findViewById(R.id.f_item).getWidth());
		assertEquals(R.drawable.oven_wd20, a.background(R.id.wd_bg_item));
		assertEquals(R.drawable.oe, a.image(R.id.c1_item));
		assertEquals(R.drawable.o1, a.image(R.id.c0_item));
		assertFalse("E1 hides the time unit", a.visible(R.id.time_type_item));

		a.status(0x71, 0x18, 0x1E, 0x40, 0xC0, 0, 0, 0x5A);
		// A status with 0x18 in byte 1 zeroes the temperature digits and shows the time unit
		// again.
		digits(a, R.drawable.o0, R.drawable.o0, R.drawable.o0);
		assertTrue(a.visible(R.id.time_type_item));
	}

	@Test
	public void menuPickSendsAndShowsTheRecipe() {
		Appliance<T> a = switchedOn();
		a.screen.findViewById(R.id.menu_item).performClick();
		PopupWindow popup = a.popup();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.menu_gv_item);
		assertEquals(20, grid.getAdapter().getCount());
		int before = a.module.serialPayloads().size();
		// Grid position 2 is sent as recipe 3, one-based. It also shows recipe 3's picture, 230 on
		// the digits and dial 23.
		grid.performItemClick(grid, 2, 2);
		a.sent(before, 0x71, 0x20, 3, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.oven_type_3, a.image(R.id.type_item));
		digits(a, R.drawable.o2, R.drawable.o3, R.drawable.o0);
		assertEquals(R.drawable.oven_wd23, a.background(R.id.wd_bg_item));
		popup.getContentView().findViewById(R.id.cancel_item).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void cookTimeTemperatureAndPresetPopupsSendTheirValue() {
		Appliance<T> a = switchedOn();
		a.screen.findViewById(R.id.time_set_item).performClick();
		wheel(a.popup(), R.id.min_item).setCurrentItem(45);
		int before = a.module.serialPayloads().size();
		a.popup().getContentView().findViewById(R.id.done_item).performClick();
		// A cook time of 45 minutes goes out unchanged and shows 4, 5 in the time digits.
		a.sent(before, 0x71, 0x05, 45, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.o4, a.image(R.id.c1_item));
		assertEquals(R.drawable.o5, a.image(R.id.c0_item));

		a.screen.findViewById(R.id.temper_set_item).performClick();
		// The temperature popup hides the hour wheel. Item 12 is sent as 150, which in °C shows
		// 150 and dial 15.
		assertEquals(View.GONE, wheel(a.popup(), R.id.hour_item).getVisibility());
		wheel(a.popup(), R.id.min_item).setCurrentItem(12);
		before = a.module.serialPayloads().size();
		a.popup().getContentView().findViewById(R.id.done_item).performClick();
		a.sent(before, 0x71, 0x03, 150, 0, 0, 0, 0, 0x5A);
		digits(a, R.drawable.o1, R.drawable.o5, R.drawable.o0);
		assertEquals(R.drawable.oven_wd15, a.background(R.id.wd_bg_item));

		a.status(0x71, 0x12, 0x1E, 0x40, 0xC0, 0, 0, 0x5A);
		a.screen.findViewById(R.id.temper_set_item).performClick();
		wheel(a.popup(), R.id.min_item).setCurrentItem(12);
		before = a.module.serialPayloads().size();
		a.popup().getContentView().findViewById(R.id.done_item).performClick();
		// In °F the same item 12 still sends 150, but the screen shows 300 and dial 17.
		a.sent(before, 0x71, 0x03, 150, 0, 0, 0, 0, 0x5A);
		digits(a, R.drawable.o3, R.drawable.o0, R.drawable.o0);
		assertEquals("the °F dial a status draws", R.drawable.oven_wd17, a.background(R.id.wd_bg_item));

		a.screen.findViewById(R.id.preset_item).performClick();
		PopupWindow popup = a.popup();
		wheel(popup, R.id.min_item).setCurrentItem(30);
		// The hour wheel is dragged rather than set so that the scroll callback runs, which zeroes
		// the minute wheel. Only the 2 hours then go out with 0x07, shown with the hour icon.
		drag(wheel(popup, R.id.hour_item), 2);
		assertEquals(2, wheel(popup, R.id.hour_item).getCurrentItem());
		assertEquals("turning one wheel zeroes the other", 0, wheel(popup, R.id.min_item).getCurrentItem());
		before = a.module.serialPayloads().size();
		popup.getContentView().findViewById(R.id.done_item).performClick();
		a.sent(before, 0x71, 0x07, 2, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.o2, a.image(R.id.c0_item));
		assertEquals(R.drawable.oven_h_icon, a.image(R.id.time_type_item));
	}

	/** Drags the wheel up by this many items, as a finger would, and lets go. */
	static void drag(WheelView wheel, int items) {
		shadowOf(Looper.getMainLooper()).idle();
		// Treats the wheel as five items tall: a 250 px wheel gives 50 px per item, and the assert
		// fails if layout has not happened yet.
		int itemHeight = wheel.getHeight() / 5;
		assertTrue("laid out", itemHeight > 0);
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// The finger starts 5 px above the bottom edge and moves up in ten 20 ms steps. At
			// step 10 it reaches y − 5 − (2·50 − 5) = y − 100 for two 50 px items, the same as
			// end.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x,
					y - 5 - (items * itemHeight - 5) * i / 10f, 0));
		}
		float end = y - items * itemHeight;
		// The last move stays at end and comes 700 ms after the tenth, so the finger is still when
		// it lifts at t + 1000.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, end, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, end, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
