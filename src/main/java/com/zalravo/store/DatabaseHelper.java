/*
 * Creates the SQLite database that holds the device table and hands out one shared helper for it.
 * The table's column names come from DeviceColumn.
 */
package com.zalravo.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper
 * 
 */

public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Shared helper. getInstance creates it on first use, and it lasts for the life of the
	 * process.
	 */
	private static DatabaseHelper mInstance;

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "smarts.db";
	
	/**
	 * Every column other than _id is declared TEXT, port and type included, so numbers written
	 * there are kept with text affinity.
	 */
	private static final String CREATE_DEVICE_TABLE_SQL = "CREATE TABLE "
			+ TABLE.DEVICE_TABLE + "(_id INTEGER PRIMARY KEY,"
			+ DeviceColumn.DID + " TEXT," + DeviceColumn.NAME + " TEXT,"
			+ DeviceColumn.PASSWD + " TEXT," 
			+ DeviceColumn.USERNAME + " TEXT," 
			+ DeviceColumn.IP + " TEXT," 
			+ DeviceColumn.PORT + " TEXT," 
			+ DeviceColumn.TYPE + " TEXT," 
			+ DeviceColumn.MAC + " TEXT )";

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two helpers
	 * for the same file.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}
		return mInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file is first created, so an existing
	 * file keeps the table it was created with.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DEVICE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public interface TABLE {
		public static final String DEVICE_TABLE = "device";
	}
}
