/*
 * Runs the shared LampTests against the lamp screen as device type 2.
 */
package com.zalravo;

import com.zalravo.activity.WifiLampControlActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LampTest extends LampTests<WifiLampControlActivity> {
	public LampTest() {
		super(WifiLampControlActivity.class, 2);
	}
}
