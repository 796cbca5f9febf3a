/*
 * Takes DeviceDao through a device's whole life. Two rows are saved through TestSupport, then
 * listed, updated, given new credentials, looked up and deleted, and each step is checked by
 * reading the store back.
 */
package com.zalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalravo.model.DeviceModel;
import com.zalravo.store.DeviceDao;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDaoTest {
	/**
	 * Reset runs before and after each test, and the counts asserted below depend on the store
	 * holding only the rows saved here.
	 */
	@Before
	@After
	public void clean() {
		TestSupport.reset();
	}

	@Test
	public void savesListsUpdatesFindsAndDeletesDevices() {
		DeviceDao dao = DeviceDao.getInstance(RuntimeEnvironment.getApplication());
		DeviceModel lamp = TestSupport.saveDevice("DID-LAMP", "pw", 2, "Lamp");
		TestSupport.saveDevice("DID-OVEN", "pw", 8, "Oven");
		assertTrue(lamp.getId() > 0);

		List<DeviceModel> devices = dao.queryDevices();
		assertEquals(2, devices.size());
		// Index 0 is the lamp, the first row saved, and the later asserts also read the lamp as
		// row 0.
		assertEquals("Lamp", devices.get(0).getName());
		assertEquals(2, devices.get(0).getType());

		lamp.setName("Desk lamp");
		lamp.setType(3);
		dao.updateDevice(lamp);
		assertEquals("Desk lamp", dao.queryDevices().get(0).getName());
		assertEquals(3, dao.queryDevices().get(0).getType());

		// The second argument lands in the username, which the next assert reads back.
		dao.updateDevicePasswd("DID-LAMP", "admin", "pw2");
		assertEquals("admin", dao.queryDevices().get(0).getUsername());

		assertTrue(dao.isExistDevice("DID-OVEN"));
		dao.deleteDevice("DID-OVEN");
		assertFalse(dao.isExistDevice("DID-OVEN"));
		assertEquals(1, dao.queryDevices().size());
	}
}
