/*
 * Runs the shared OvenTests against the third oven screen as device type 9.
 */
package com.zalravo;

import com.zalravo.activity.WifiElectricOvenActivity2;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Oven2Test extends OvenTests<WifiElectricOvenActivity2> {
	public Oven2Test() {
		super(WifiElectricOvenActivity2.class, 9);
	}
}
