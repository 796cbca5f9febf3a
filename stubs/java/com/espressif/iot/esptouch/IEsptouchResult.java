package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * STAND-IN for Espressif's esptouch library: one module's answer to SmartConfig.
 */
public interface IEsptouchResult {
	boolean isSuc();

	String getBssid();

	boolean isCancelled();

	InetAddress getInetAddress();
}
