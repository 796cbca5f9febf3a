/*
 * Runs the shared ThermoLedTests against the first variant LED screen as device type 5.
 */
package com.zalravo;

import com.zalravo.activity.WiFiLedActivity1;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Led1Test extends ThermoLedTests<WiFiLedActivity1> {
	public Led1Test() {
		super(WiFiLedActivity1.class, 5);
	}
}
