/*
 * Drives MainActivity's device list: rows saved through TestSupport are shown, tapped, swiped and
 * deleted, and the add button's popup is tested. open builds the activity and waits until the list
 * shows exactly the stored rows. Every test therefore calls it after saving its devices and before
 * touching the list. row and swipeAndTap translate adapter positions into child views, which exist
 * only for visible rows. Started screens are read from the shadow of the activity or the
 * application and checked by class name and by the device extra they carry.
 */
package com.zalravo;

import static com.zalravo.TestSupport.saveDevice;
import static com.zalravo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.activity.DevConfigActivity;
import com.zalravo.activity.DeviceEditActivity;
import com.zalravo.activity.DeviceInputActivity;
import com.zalravo.activity.DeviceSearchActivity;
import com.zalravo.activity.HeaterActivity;
import com.zalravo.activity.WiFiDoubleLedActivity;
import com.zalravo.activity.WiFiFruitDryActivity;
import com.zalravo.activity.WiFiLedActivity;
import com.zalravo.activity.WiFiLedActivity1;
import com.zalravo.activity.WifiConfigActivity;
import com.zalravo.activity.WifiDehumidifierActivity;
import com.zalravo.activity.WifiElectricOvenActivity;
import com.zalravo.activity.WifiElectricOvenActivity1;
import com.zalravo.activity.WifiElectricOvenActivity2;
import com.zalravo.activity.WifiLampControlActivity;
import com.zalravo.activity.WifiRGBLampControlActivity;
import com.zalravo.activity.WifiThermoVentilatorActivity;
import com.zalravo.activity.ZnysActivity;
import com.zalravo.fragment.MainActivity;
import com.zalravo.model.DeviceModel;
import com.zalravo.store.DeviceDao;
import com.zalravo.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** DeviceFragment: the saved devices, opening, editing, deleting and adding them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	/**
	 * Set by open and shared by the helpers, so each test must call open before using them.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.device_list_view);
		// The expected count is read from the store before waiting, so the list is compared
		// against what DeviceDao holds at that moment.
		int saved = DeviceDao.getInstance(main).queryDevices().size();
		// The list fills after setup returns, hence the wait. It must be visible, with one adapter
		// item per stored device and a child view for each row that fits on screen; for example, 2
		// saved rows with last visible position 1 give 2 children.
		waitFor(3000, () -> list.getVisibility() == View.VISIBLE && list.getCount() == saved
				&& list.getChildCount() == Math.min(saved, list.getLastVisiblePosition() + 1));
	}

	private View row(int position) {
		// Child views exist only for visible rows, so the adapter position is shifted by the first
		// visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Swipes a row left and taps the menu item at index. */
	private void swipeAndTap(int position, int index) {
		View row = row(position);
		// The swipe runs along the row's vertical middle, starting 20 pixels from the list's right
		// edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down, a move 150 pixels left, then up, each 50 ms apart, make one leftward swipe on that
		// row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
		// The row is fetched again after the swipe. Its second child holds the menu, whose
		// visibility proves the swipe took effect.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(position)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(index).performClick();
		// Idling runs whatever the tap posted to the main thread before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedDevicesShowWithNamesAndIconsAndAreReadAgainOnResume() {
		saveDevice("DID-1", "pw", 2, "Desk lamp");
		saveDevice("DID-2", "pw", 8, "Oven");
		open();
		assertEquals(2, list.getCount());
		assertEquals("Desk lamp", ((TextView) row(0).findViewById(R.id.device_name_item)).getText().toString());
		// Type 2 shows the easy lamp icon and type 8 the oven icon, checked through the drawable's
		// resource id.
		assertEquals(R.drawable.lamp_easy_normal,
				shadowOf(((ImageView) row(0).findViewById(R.id.device_img_item)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.wifi_electric_oven_normal,
				shadowOf(((ImageView) row(1).findViewById(R.id.device_img_item)).getDrawable()).getCreatedFromResId());

		// The third device is saved while the activity is paused, so reaching 3 shows the store is
		// read again on resume.
		controller.pause();
		saveDevice("DID-3", "pw", 6, "Heater");
		controller.resume();
		waitFor(3000, () -> list.getCount() == 3);
	}

	@Test
	public void tappingARowOpensTheScreenOfItsType() {
		// Index type - 1 holds the screen expected for each of types 1 to 13.
		Class<?>[] screens = { ZnysActivity.class, WifiLampControlActivity.class, WifiRGBLampControlActivity.class,
				WiFiLedActivity.class, WiFiLedActivity1.class, HeaterActivity.class, WifiDehumidifierActivity.class,
				WifiElectricOvenActivity.class, WifiElectricOvenActivity2.class, WifiElectricOvenActivity1.class,
				WifiThermoVentilatorActivity.class, WiFiDoubleLedActivity.class, WiFiFruitDryActivity.class };
		for (int type = 1; type <= 13; type++) {
			saveDevice("DID-" + type, "pw", type, "Device " + type);
		}
		open();
		for (int type = 1; type <= 13; type++) {
			// Position and id are both type - 1, since the rows keep the order the devices were
			// saved in.
			list.performItemClick(list, type - 1, type - 1);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[type - 1].getName(), intent.getComponent().getClassName());
			// Each control screen receives the device under the "model" extra.
			assertEquals("DID-" + type, ((DeviceModel) intent.getSerializableExtra("model")).getDid());
		}
	}

	@Test
	public void settingsIconEditsAndSwipeMenuOpensSettings() {
		saveDevice("DID-1", "pw", 2, "Desk lamp");
		open();
		row(0).findViewById(R.id.device_setting_item).performClick();
		// The settings icon starts the edit screen from the application rather than the activity.
		// It passes the device as "devicemodel", unlike the "model" used elsewhere.
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeviceEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("DID-1", ((DeviceModel) edit.getSerializableExtra("devicemodel")).getDid());

		// Menu item 0 opens DevConfigActivity for the same device.
		swipeAndTap(0, 0);
		Intent config = shadowOf(main).getNextStartedActivity();
		assertEquals(DevConfigActivity.class.getName(), config.getComponent().getClassName());
		assertEquals("DID-1", ((DeviceModel) config.getSerializableExtra("model")).getDid());
	}

	@Test
	public void swipeDeleteAsksThenRemovesTheDevice() {
		saveDevice("DID-1", "pw", 2, "Desk lamp");
		saveDevice("DID-2", "pw", 8, "Oven");
		open();
		// Menu item 1 deletes, but only after the confirmation dialog's positive button is tapped.
		swipeAndTap(0, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The removal is awaited because the list refreshes after the dialog closes.
		waitFor(3000, () -> list.getCount() == 1);
		assertFalse(DeviceDao.getInstance(main).isExistDevice("DID-1"));
		assertTrue(DeviceDao.getInstance(main).isExistDevice("DID-2"));
	}

	@Test
	public void addPopupOpensTheFourWaysToAdd() {
		open();
		// items and screens are parallel arrays: each popup entry must start the screen at the
		// same index.
		int[] items = { R.id.input_item, R.id.sys_item, R.id.search_item, R.id.wifi_item };
		Class<?>[] screens = { DeviceInputActivity.class, CaptureActivity.class, DeviceSearchActivity.class,
				WifiConfigActivity.class };
		for (int i = 0; i < items.length; i++) {
			// The popup is opened anew on every pass, since choosing an item closes it, as the
			// assert below checks.
			main.findViewById(R.id.add_item).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(items[i]).performClick();
			assertFalse(popup.isShowing());
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
	}
}
