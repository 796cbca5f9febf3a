/*
 * Runs the shared lamp checks against the RGB lamp screen as device type 3, and adds two of its
 * own. One checks that the panel switch and the colour buttons change which panel and which colour
 * icon show. The other checks that a status frame selects a colour and fills the timer text.
 */
package com.zalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalravo.activity.WifiRGBLampControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RgbLampTest extends LampTests<WifiRGBLampControlActivity> {
	public RgbLampTest() {
		super(WifiRGBLampControlActivity.class, 3);
	}

	@Test
	public void panelSwitchAndColoursFollowTheAck() {
		Appliance<WifiRGBLampControlActivity> a = online();
		assertTrue(a.visible(R.id.rgb_view));
		// The first switch tap shows the wy panel and hides the RGB one; the second, with 0x14 in
		// place of 0x13, brings the RGB panel back.
		a.tap(R.id.rgb_wy_item, 0x71, 0x13, 0, 0, 0, 0, 0, 0x5A);
		assertTrue(a.visible(R.id.wy_view));
		assertFalse(a.visible(R.id.rgb_view));
		a.tap(R.id.rgb_wy_item, 0x71, 0x14, 0, 0, 0, 0, 0, 0x5A);
		assertTrue(a.visible(R.id.rgb_view));
		a.tap(R.id.green_item, 0x71, 0x2C, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.rgb_green_selected, a.image(R.id.green_item));
		// Choosing red must also return green to its plain icon, so that only one colour shows as
		// selected.
		a.tap(R.id.red_item, 0x71, 0x29, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.rgb_green_icon, a.image(R.id.green_item));
		assertEquals(R.drawable.rgb_red_selected, a.image(R.id.red_item));
	}

	@Test
	public void rgbStatusWithATimerShowsColourAndTime() {
		Appliance<WifiRGBLampControlActivity> a = online();
		a.status(0x71, 0x45, 0x21, 0x9E, 0, 0, 0x34, 0x5A);
		assertTrue(a.visible(R.id.rgb_view));
		assertEquals(R.drawable.rgb_blue_selected, a.image(R.id.bule_item));
		assertEquals("01:30", a.text(R.id.lamp_timeset_item));
	}
}
