/*
 * Runs every shared ventilation check against WifiThermoVentilatorActivity as device type 11, with
 * none of its own.
 */
package com.zalravo;

import com.zalravo.activity.WifiThermoVentilatorActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VentilatorTest extends VentTests<WifiThermoVentilatorActivity> {
	public VentilatorTest() {
		super(WifiThermoVentilatorActivity.class, 11);
	}
}
