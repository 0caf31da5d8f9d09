package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.AppTest;
import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;

import org.junit.Test;

public class TopFree1Test extends AppTest {

	@Test
	public void topFreeListOpensOnFreeAppsOnly() throws Exception {
		MainActivity main = startApp();
		waitUntil(() -> main.findViewById(R.id.moreTopFree).isShown());
		main.findViewById(R.id.moreTopFree).performClick();
		TopFree1 top = next(TopFree1.class);
		ViewPager pager = (ViewPager) top.findViewById(R.id.pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals("Top free apps", top.getActionBar().getTitle());

		ListView list = (ListView) top.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView().findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView price = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.raw_search_price);
			assertEquals("Free", price.getText().toString());
		}
		assertTrue(list.getAdapter().getCount() >= 5);
	}
}
