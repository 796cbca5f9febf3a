/*
 * Runs the shared OvenTests against the second oven screen as device type 10.
 */
package com.zalravo;

import com.zalravo.activity.WifiElectricOvenActivity1;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Oven1Test extends OvenTests<WifiElectricOvenActivity1> {
	public Oven1Test() {
		super(WifiElectricOvenActivity1.class, 10);
	}
}
