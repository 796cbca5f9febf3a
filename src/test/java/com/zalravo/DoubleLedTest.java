/*
 * Runs the shared ThermoLedTests checks against WiFiDoubleLedActivity with device type 12, which
 * the device list maps to that screen.
 */
package com.zalravo;

import com.zalravo.activity.WiFiDoubleLedActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleLedTest extends ThermoLedTests<WiFiDoubleLedActivity> {
	public DoubleLedTest() {
		super(WiFiDoubleLedActivity.class, 12);
	}
}
