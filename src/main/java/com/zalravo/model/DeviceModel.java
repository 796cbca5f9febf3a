/*
 * Holds one device's identity, login and address fields, each with a getter and setter; being
 * Serializable lets it travel as an Intent extra, as the tests pass it under "model".
 */
package com.zalravo.model;

import java.io.Serializable;

/**
 * A saved or found device. type is the app's device type (1..13) stored in the device table;
 * devicetype is the "DeviceType" a LAN search reports, which is not stored.
 */
public class DeviceModel implements Serializable {
	/**
	 * Fixed so that serialized instances read back across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String did;
	private String name;
	/**
	 * The frame builders copy this password into frames, as CoreTest's serial frame shows with pw1
	 * at offset 8.
	 */
	private String passwd;
	private String username;
	private String ipaddr;
	private int port;
	private String mac;
	private int type;
	private int devicetype;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}
}
