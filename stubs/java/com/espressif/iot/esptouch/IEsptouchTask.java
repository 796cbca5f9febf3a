package com.espressif.iot.esptouch;

import java.util.List;

/**
 * STAND-IN for Espressif's esptouch library (not on Maven Central): the task that hands a new
 * module the router's SSID and password. Only what WifiConfigActivity calls.
 */
public interface IEsptouchTask {
	/** Blocks until that many modules answered or none is left; never returns an empty list. */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
