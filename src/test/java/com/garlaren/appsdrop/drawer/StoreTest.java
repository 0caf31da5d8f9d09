/*
 * Checks the store choice end to end. Picking position 1 in Store saves "gp-es" under the "Store"
 * preference. The next home request must carry that store in its path, and settings must then show
 * the matching country code.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.AppTest;
import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;

import java.util.List;

import org.junit.Test;

public class StoreTest extends AppTest {

	@Test
	public void choosingAStoreChangesTheStoreOfTheNextRequest() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.settingLayout).performClick();
		settle();
		main.findViewById(R.id.store).performClick();
		final Store store = next(Store.class);
		final ListView lv = store.getListView();
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals("España", lv.getAdapter().getItem(1));

		// No view is passed; the click goes straight to the list's item-click handling for
		// position 1.
		lv.performItemClick(null, 1, 1);
		assertEquals("gp-es", pref("Store"));
		store.finish();

		int before = api.requests().size();
		main.findViewById(R.id.homeLayout).performClick();
		waitUntil(() -> api.requests().size() > before);
		List<String> requests = api.requests();
		// The request count taken before the click marks the first new request, which must carry
		// the chosen store; the message shows the request on failure.
		assertTrue(requests.get(before), requests.get(before).contains("/en/gp-es/"));

		main.findViewById(R.id.settingLayout).performClick();
		settle();
		assertEquals("ES", ((TextView) main.findViewById(R.id.tv_country)).getText().toString());
	}
}
