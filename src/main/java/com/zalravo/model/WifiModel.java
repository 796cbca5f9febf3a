package com.zalravo.model;

/**
 * A scanned Wi-Fi network: its SSID and a signal strength from 0 to 99.
 */
public class WifiModel {
	private String name;
	private int strong;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStrong() {
		return strong;
	}

	public void setStrong(int strong) {
		this.strong = strong;
	}
}
