/*
 * Exercises the add and edit forms as a user would: fields are typed into, a type is chosen and
 * the save button is tapped. The type is chosen by starting DeviceTypeSelectActivity for a result
 * and feeding its reply back to the form. pickType carries that round trip, so every test that
 * needs a type goes through it. Each test then checks either the toast that refused the save or
 * the row DeviceDao holds. Reset runs around each test so the row counts asserted see only rows
 * saved in that test.
 */
package com.zalravo;

import static com.zalravo.TestSupport.saveDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravo.activity.DeviceEditActivity;
import com.zalravo.activity.DeviceInputActivity;
import com.zalravo.activity.DeviceTypeSelectActivity;
import com.zalravo.model.DeviceModel;
import com.zalravo.store.DeviceDao;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding a device by hand or from a scan or search, picking its type, and editing it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFormTest {
	@Before
	@After
	public void clean() {
		TestSupport.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Taps the type field, picks the row in the type screen and hands the pick back. */
	private static void pickType(Activity form, int row, int markedRow) {
		form.findViewById(R.id.type_item).performClick();
		// The type field starts the picker for a result, so the request is taken from the form's
		// shadow and later answered with the same intent.
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(DeviceTypeSelectActivity.class.getName(), request.getComponent().getClassName());
		// The picker is built from the request intent itself, so any extras the form added reach
		// it.
		DeviceTypeSelectActivity select = Robolectric.buildActivity(DeviceTypeSelectActivity.class, request).setup().get();
		ListView types = (ListView) select.findViewById(R.id.list_device_type);
		// Idling the main looper lets the list lay out its rows before they are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// Only markedRow shows its check image. Passing -1 asserts that no row is marked, as for a
		// new device.
		for (int i = 0; i < types.getChildCount(); i++) {
			assertEquals(i == markedRow ? View.VISIBLE : View.GONE, types.getChildAt(i).findViewById(R.id.image).getVisibility());
		}
		// Row numbers are one below the type saved: row 2 gives type 3 and row 4 gives type 5 in
		// the tests below.
		types.performItemClick(types.getChildAt(row), row, row);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The form learns the pick only when this result arrives, so the type label is checked
		// after it.
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	@Test
	public void addByHandSavesTheDevice() {
		DeviceInputActivity input = Robolectric.buildActivity(DeviceInputActivity.class).setup().get();
		type(input, R.id.name_item, "Kitchen lamp");
		type(input, R.id.did_item, "ZLV-000001-ABCDE");
		type(input, R.id.passwd_item, "pw1");
		// Row 2 stores type 3, shown with the RGB lamp label, and the saved row must carry that 3.
		pickType(input, 2, -1);
		assertEquals(string(R.string.wifi_rgb_title_lable), text(input, R.id.type_txt_item));
		input.findViewById(R.id.fun_item).performClick();
		assertTrue(input.isFinishing());
		List<DeviceModel> saved = DeviceDao.getInstance(input).queryDevices();
		assertEquals(1, saved.size());
		assertEquals("Kitchen lamp", saved.get(0).getName());
		assertEquals(3, saved.get(0).getType());
		assertEquals("pw1", saved.get(0).getPasswd());
	}

	@Test
	public void emptyFieldsMissingTypeAndKnownDidAreRefused() {
		// The DID saved here is typed into the form later, so the last check hits the duplicate
		// refusal.
		saveDevice("ZLV-SAVED", "pw", 2, "Lamp");
		DeviceInputActivity input = Robolectric.buildActivity(DeviceInputActivity.class).setup().get();
		// Each tap fixes one more field and must yield the next toast, so the checks run in the
		// order name, DID, type, then existing DID. The password field is never filled along the
		// way.
		type(input, R.id.name_item, "");
		input.findViewById(R.id.fun_item).performClick();
		assertEquals(string(R.string.dev_add_toast1), ShadowToast.getTextOfLatestToast());
		type(input, R.id.name_item, "Lamp");
		input.findViewById(R.id.fun_item).performClick();
		assertEquals(string(R.string.dev_add_toast2), ShadowToast.getTextOfLatestToast());
		type(input, R.id.did_item, "ZLV-SAVED");
		input.findViewById(R.id.fun_item).performClick();
		assertEquals(string(R.string.dev_add_selecttype_lable), ShadowToast.getTextOfLatestToast());
		pickType(input, 1, -1);
		input.findViewById(R.id.fun_item).performClick();
		assertEquals(string(R.string.dev_exist_lable), ShadowToast.getTextOfLatestToast());
		// After all four refusals the form stays open and the store still has just the earlier
		// row.
		assertFalse(input.isFinishing());
		assertEquals(1, DeviceDao.getInstance(input).queryDevices().size());
	}

	@Test
	public void scannedDidOrFoundDeviceFillTheForm() {
		// A scan result reaches the form as a plain "did" string extra.
		Intent scanned = new Intent(RuntimeEnvironment.getApplication(), DeviceInputActivity.class).putExtra("did", "ZLV-SCAN");
		DeviceInputActivity input = Robolectric.buildActivity(DeviceInputActivity.class, scanned).setup().get();
		assertEquals("ZLV-SCAN", text(input, R.id.did_item));

		DeviceModel found = new DeviceModel();
		found.setDid("ZLV-FOUND");
		// The search result carries its type in devicetype, while the saved row exposes it through
		// getType. So 6 must arrive there and show the heater label.
		found.setDevicetype(6);
		Intent search = new Intent(RuntimeEnvironment.getApplication(), DeviceInputActivity.class).putExtra("devicemodel", found);
		input = Robolectric.buildActivity(DeviceInputActivity.class, search).setup().get();
		assertEquals("ZLV-FOUND", text(input, R.id.did_item));
		assertEquals(string(R.string.wifi_heater_title), text(input, R.id.type_txt_item));
		// The save is tapped without typing a name or password, and the stored row takes type 6
		// from the search result.
		input.findViewById(R.id.fun_item).performClick();
		assertEquals(6, DeviceDao.getInstance(input).queryDevices().get(0).getType());
	}

	@Test
	public void editShowsTheDeviceAndUpdatesItsRow() {
		// Editing gets the saved model itself as the devicemodel extra, so the form starts from
		// its name, DID and type 2.
		DeviceModel lamp = saveDevice("ZLV-LAMP", "pw", 2, "Lamp");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceEditActivity.class).putExtra("devicemodel", lamp);
		DeviceEditActivity edit = Robolectric.buildActivity(DeviceEditActivity.class, intent).setup().get();
		assertEquals("Lamp", text(edit, R.id.name_item));
		assertEquals("ZLV-LAMP", text(edit, R.id.did_item));
		assertEquals(string(R.string.wifi_lamp_title_lable), text(edit, R.id.type_txt_item));
		type(edit, R.id.name_item, "Hall lamp");
		type(edit, R.id.passwd_item, "new");
		// Row 1 is marked because the lamp has type 2, and picking row 4 changes it to type 5.
		pickType(edit, 4, 1);
		edit.findViewById(R.id.fun_item).performClick();
		assertTrue(edit.isFinishing());
		DeviceModel row = DeviceDao.getInstance(edit).queryDevices().get(0);
		assertEquals("Hall lamp", row.getName());
		assertEquals("new", row.getPasswd());
		assertEquals(5, row.getType());
	}
}
