/*
 * Runs the shared LedTests against the LED screen as device type 4.
 */
package com.zalravo;

import com.zalravo.activity.WiFiLedActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LedTest extends LedTests<WiFiLedActivity> {
	public LedTest() {
		super(WiFiLedActivity.class, 4);
	}
}
