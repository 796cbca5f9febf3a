/*
 * Runs the shared OvenTests against the base oven screen as device type 8.
 */
package com.zalravo;

import com.zalravo.activity.WifiElectricOvenActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OvenTest extends OvenTests<WifiElectricOvenActivity> {
	public OvenTest() {
		super(WifiElectricOvenActivity.class, 8);
	}
}
