/*
 * Runs the shared screen checks against ZnysActivity as device type 1 and adds what its offline
 * screen shows. Its own tests check that the hot, cool and light buttons follow their answers, and
 * that a status frame sets those icons and the two temperature digits.
 */
package com.zalravo;

import static com.zalravo.Appliance.string;
import static org.junit.Assert.assertEquals;

import com.zalravo.activity.ZnysActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZnysTest extends ScreenTests<ZnysActivity> {
	public ZnysTest() {
		super(ZnysActivity.class, 1);
	}

	/**
	 * Called from the shared connect test once the status reads offline: the first digit shows z_h
	 * and heat shows off.
	 */
	@Override
	protected void offlineLook(Appliance<ZnysActivity> absent) {
		assertEquals(R.drawable.z_h, absent.image(R.id.z1_item));
		assertEquals(R.drawable.znys_hot_off_icon, absent.image(R.id.hot_item));
	}

	@Test
	public void hotCoolAndLightAreSentAndFollowTheAck() {
		Appliance<ZnysActivity> a = online();
		a.tap(R.id.hot_item, 0x71, 0x01, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.znys_hot_on_icon, a.image(R.id.hot_item));
		a.tap(R.id.hot_item, 0x71, 0x02, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.znys_hot_off_icon, a.image(R.id.hot_item));
		a.tap(R.id.cool_item, 0x71, 0x03, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.znys_cool_on_icon, a.image(R.id.cool_item));
		a.tap(R.id.light_item, 0x71, 0x05, 0, 0, 0, 0, 0, 0x5A);
		assertEquals(R.drawable.znys_light_on_on, a.image(R.id.light_item));
	}

	@Test
	public void statusShowsStatesAndTemperature() {
		Appliance<ZnysActivity> a = online();
		// 0x19 draws 2 in the first digit and 5 in the second, so the reading is 25; 0x07 in the
		// next frame gives 0 and 7.
		a.status(0x71, 0x01, 0x02, 0x01, 0x19, 0, 0, 0x5A);
		assertEquals(R.drawable.znys_hot_on_icon, a.image(R.id.hot_item));
		assertEquals(R.drawable.znys_cool_off_icon, a.image(R.id.cool_item));
		assertEquals(R.drawable.znys_light_on_on, a.image(R.id.light_item));
		assertEquals(R.drawable.z2, a.image(R.id.z1_item));
		assertEquals(R.drawable.z5, a.image(R.id.z0_item));
		a.status(0x71, 0, 0, 0, 0x07, 0, 0, 0x5A);
		assertEquals(R.drawable.z0, a.image(R.id.z1_item));
		assertEquals(R.drawable.z7, a.image(R.id.z0_item));
		// 0x90 puts the z_e and z_r images in the digits while the status stays online, so this
		// value is shown as a reading, not as a lost connection.
		a.status(0x71, 0, 0, 0, 0x90, 0, 0, 0x5A);
		assertEquals(R.drawable.z_e, a.image(R.id.z1_item));
		assertEquals(R.drawable.z_r, a.image(R.id.z0_item));
		assertEquals(string(R.string.status_online_lable), a.status());
	}
}
