/*
 * Column names of the device table, shared by the CREATE TABLE statement in DatabaseHelper and by
 * DeviceDao's queries.
 */
package com.zalravo.store;

/**
 * device table columns
 *
 */
public interface DeviceColumn {
	
	/**
	 * Matches the _id primary key, which DatabaseHelper spells out literally.
	 */
	public static final String ID = "_id";
	public static final String DID = "did";
	public static final String NAME = "name";
	public static final String PASSWD = "passwd";
	public static final String USERNAME = "username";
	public static final String IP = "ip";
	public static final String PORT = "port";
	public static final String TYPE = "type";
	public static final String MAC = "mac";

}
