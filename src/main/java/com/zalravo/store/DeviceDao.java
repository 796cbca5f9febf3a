/*
 * Maps DeviceModel objects to rows of the device table and back. Writes go through the shared
 * DatabaseHelper's writable database and reads through its readable one. saveDevice stores the
 * generated row id on the model, and updateDevice later matches rows by that id. The name,
 * password, delete and existence methods match by the did column instead. queryDevices builds each
 * model column by column with getString and getInt, which look up each column's index by name.
 */
package com.zalravo.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalravo.model.DeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * device db
 * 
 */

public class DeviceDao {
	private DatabaseHelper helper;
	/**
	 * Cached instance returned by getInstance. The public constructor still lets callers build
	 * separate instances that share the same helper.
	 */
	private static DeviceDao instance;

	private Context context;

	public DeviceDao(Context context) {
		helper = DatabaseHelper.getInstance(context);
		this.context = context;
	}

	/**
	 * Creates the cached instance on the first call. Later calls ignore their context argument.
	 */
	public static DeviceDao getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceDao(context);
		}
		return instance;
	}
	
	/**
	 * add device
	 * @param device
	 */
	public void saveDevice(DeviceModel device) {
		ContentValues values = new ContentValues();
		values.put(DeviceColumn.DID, device.getDid());
		values.put(DeviceColumn.NAME, device.getName());
		values.put(DeviceColumn.PASSWD, device.getPasswd());
		values.put(DeviceColumn.USERNAME, device.getUsername());
		values.put(DeviceColumn.IP, device.getIpaddr());
		values.put(DeviceColumn.TYPE, device.getType());
		values.put(DeviceColumn.PORT, device.getPort());
		values.put(DeviceColumn.MAC, device.getMac());

		// insert returns the new row id, or -1 if the insert fails, and the cast to int passes
		// that -1 on to the model.
		int id = (int) helper.getWritableDatabase().insert(
				DatabaseHelper.TABLE.DEVICE_TABLE, null, values);
		device.setId(id);
	}

	/**
	 * modify device
	 * @param device
	 */
	public void updateDevice(DeviceModel device) {
		ContentValues values = new ContentValues();
		values.put(DeviceColumn.DID, device.getDid());
		values.put(DeviceColumn.NAME, device.getName());
		values.put(DeviceColumn.PASSWD, device.getPasswd());
		values.put(DeviceColumn.TYPE, device.getType());

		// Matches on _id, so the model must carry the id set by saveDevice or queryDevices. Only
		// did, name, passwd and type are rewritten; username, ip, port and mac keep their stored
		// values.
		helper.getWritableDatabase().update(
				DatabaseHelper.TABLE.DEVICE_TABLE, values, "_id = ?",
				new String[] { String.valueOf(device.getId()) });
	}
	
	/**
	 * modify device name
	 */
	public void updateDeviceName(String did, String name){
		ContentValues values = new ContentValues();
		values.put(DeviceColumn.NAME, name);
		// Every row whose did equals the argument is renamed. The schema does not make did unique,
		// so duplicate rows all change together.
		helper.getWritableDatabase().update(
				DatabaseHelper.TABLE.DEVICE_TABLE, values, DeviceColumn.DID+" = ?",
				new String[] { did});
	}

	/**
	 * modify device password
	 */
	public void updateDevicePasswd(String did, String username , String passwd){
		ContentValues values = new ContentValues();
		values.put(DeviceColumn.USERNAME, username);
		values.put(DeviceColumn.PASSWD, passwd);
		helper.getWritableDatabase().update(
				DatabaseHelper.TABLE.DEVICE_TABLE, values, DeviceColumn.DID+" = ?",
				new String[] { did});
	}


	/**
	 * query all devices
	 * @return
	 */
	public List<DeviceModel> queryDevices() {
		List<DeviceModel> devices = new ArrayList<DeviceModel>();
		String sql = "select * from " + DatabaseHelper.TABLE.DEVICE_TABLE;
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
		
		// The cursor starts before the first row, so an empty table gives an empty list rather
		// than null.
		while (cursor.moveToNext()) {
			DeviceModel device = new DeviceModel();
			device.setId(getInt(cursor, DeviceColumn.ID));
			device.setDid(getString(cursor, DeviceColumn.DID));
			device.setName(getString(cursor, DeviceColumn.NAME));
			device.setIpaddr(getString(cursor, DeviceColumn.IP));
			device.setMac(getString(cursor, DeviceColumn.MAC));
			// Port and type are TEXT columns read with getInt, so stored text that is not a number
			// comes back as 0.
			device.setPort(getInt(cursor, DeviceColumn.PORT));
			device.setType(getInt(cursor, DeviceColumn.TYPE));
			device.setPasswd(getString(cursor, DeviceColumn.PASSWD));
			device.setUsername(getString(cursor, DeviceColumn.USERNAME));

			devices.add(device);
		}
		cursor.close();

		return devices;
	}
	
	/**
	 * delete device
	 * @param did
	 */
	public void deleteDevice(String did){
		// Removes all rows with this did, including any duplicates.
		helper.getWritableDatabase().delete(DatabaseHelper.TABLE.DEVICE_TABLE,
				DeviceColumn.DID + " = ?",
				new String[] { did });
	}
	
	/**
	 * device is exist
	 * @param did
	 * @return
	 */
	public boolean isExistDevice(String did) {
		boolean result = false;
		String sql = "select * from " + DatabaseHelper.TABLE.DEVICE_TABLE + " where " + DeviceColumn.DID + " = ?";
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{did});
		// One or more matching rows gives true and zero gives false.
		int count = cursor.getCount();
		if( count > 0){
			result = true;
		}
		cursor.close();
		
		return result;
		
	}

	/**
	 * getColumnIndex gives -1 for a name missing from the result set. These helpers pass that
	 * index straight to the cursor getter.
	 */
	public String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public int getInt(Cursor cursor, String key) {
		return cursor.getInt(cursor.getColumnIndex(key));
	}

	public long getLong(Cursor cursor, String key) {
		return cursor.getLong(cursor.getColumnIndex(key));
	}
}
