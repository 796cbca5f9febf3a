/*
 * Runs the shared VentTests checks against WifiDehumidifierActivity with device type 7, which the
 * device list maps to that screen.
 */
package com.zalravo;

import com.zalravo.activity.WifiDehumidifierActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DehumidifierTest extends VentTests<WifiDehumidifierActivity> {
	public DehumidifierTest() {
		super(WifiDehumidifierActivity.class, 7);
	}
}
