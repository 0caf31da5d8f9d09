/*
 * Checks that Constant.clearData empties the six session values in shared data and leaves Store
 * and Country as saved.
 */
package com.garlaren.appsdrop.constant;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

	@Test
	public void clearDataDropsTheSessionAndKeepsStoreAndCountry() {
		Context ctx = RuntimeEnvironment.getApplication();
		String[] keys = { "token", "proName", "proEmail", "proPass", "proWeb", "proImage", "Store", "Country" };
		for (String k : keys) {
			Constant.saveSharedData(ctx, k, k + "-value");
		}
		// Reading the token back before clearing shows the save reached shared data, so the empty
		// reads afterwards come from clearData and not from a save that never happened.
		assertEquals("token-value", Constant.getSharedData(ctx, "token", ""));

		Constant.clearData(ctx);

		// Indexes 0 to 5 are the six session keys, and Store and Country at 6 and 7 are checked
		// apart from them below.
		for (int i = 0; i < 6; i++) {
			assertEquals(keys[i], "", Constant.getSharedData(ctx, keys[i], ""));
		}
		assertEquals("Store-value", Constant.getSharedData(ctx, "Store", ""));
		assertEquals("Country-value", Constant.getSharedData(ctx, "Country", ""));
	}
}
