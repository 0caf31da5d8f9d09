package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ListsTest extends BrowseTest {

	private static long popular() {
		return api.requests().stream().filter(r -> r.contains("/category/0/popular.json/")).count();
	}

	/** The drawer section now shown, a five-tab host whose pager must be on `tab`. */
	private static Fragment section(MainActivity main, int row, int tab) throws Exception {
		main.findViewById(row).performClick();
		settle();
		Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		assertEquals(tab, ((ViewPager) host.getView().findViewById(R.id.pager)).getCurrentItem());
		return host;
	}

	/** The list on tab `tab` of a five-tab host, shown and loaded. */
	private static ListView list(FragmentManager fm, final ViewPager pager, int tab) throws Exception {
		pager.setCurrentItem(tab);
		settle();
		final ListView lv = (ListView) page(fm, pager, tab).getView().findViewById(R.id.list);
		waitUntil(() -> lv.getEmptyView() != null);
		return lv;
	}

	private static ListView list(Fragment host, int tab) throws Exception {
		return list(host.getChildFragmentManager(), (ViewPager) host.getView().findViewById(R.id.pager), tab);
	}

	@Test
	public void freeAppsOpenOnTheFreeTabAndLoadTheNextPageAtTheEndUntilThereIsNoMore() throws Exception {
		MainActivity main = startApp();
		Fragment host = section(main, R.id.freeAppsLayout, 3);
		final ListView lv = list(host, 3);
		assertEquals(Arrays.asList("Chat Circle", "Block Puzzle", "Torch Light", "Space Blaster", "Street Racer",
				"Radio Wave", "Quick Notes", "Docs Pocket", "Zombie Defense", "Safe Vault"),
				texts(lv, R.id.raw_search_title));

		AbsListView.OnScrollListener free = (AbsListView.OnScrollListener) page(host.getChildFragmentManager(),
				(ViewPager) host.getView().findViewById(R.id.pager), 3);
		scrollToEnd(lv, free);
		waitUntil(() -> count(lv) == 12);
		assertEquals(Arrays.asList("Photo Share Plus", "Todo Garden"), texts(lv, R.id.raw_search_title).subList(10, 12));
		assertEquals(Collections.nCopies(12, "Free"), texts(lv, R.id.raw_search_price));

		final long asked = popular();
		scrollToEnd(lv, free);
		waitUntil(() -> popular() == asked + 1);
		settle();
		scrollToEnd(lv, free);
		settle();
		assertEquals(asked + 1, popular());
		assertEquals(12, count(lv));
	}

	@Test
	public void featuredAppsOpenOnTheFeaturedTabWithOnlyRecommendedApps() throws Exception {
		MainActivity main = startApp();
		assertEquals(Arrays.asList("Chat Circle", "Torch Light", "Space Blaster", "Quick Notes", "Shield Antivirus",
				"Zombie Defense", "Guitar Tuner Pro", "Word Quest", "Sheet Master"),
				texts(list(section(main, R.id.featureAppsLayout, 2), 2), R.id.raw_search_title));
	}

	@Test
	public void theAllAndNewTabsListTheMostDownloadedAndTheNewestApps() throws Exception {
		MainActivity main = startApp();
		Fragment host = section(main, R.id.freeAppsLayout, 3);
		assertEquals(Arrays.asList("Chat Circle", "Block Puzzle", "Torch Light", "Space Blaster", "Street Racer",
				"Radio Wave", "Quick Notes", "Docs Pocket", "Shield Antivirus", "Zombie Defense"),
				texts(list(host, 1), R.id.raw_search_title));
		assertEquals(Arrays.asList("Zombie Defense", "Meeting Notes", "Street Racer", "Space Blaster", "Todo Garden",
				"Guitar Tuner Pro", "Sheet Master", "Shield Antivirus", "Word Quest", "Photo Share Plus"),
				texts(list(host, 4), R.id.raw_search_title));
	}

	@Test
	public void theFilterTabNarrowsAListToASubcategoryWhoseEmptyTabsSayNoApps() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.moreLastGames).performClick();
		LatestGame1 games = next(LatestGame1.class);
		ViewPager pager = (ViewPager) games.findViewById(R.id.pager);
		pager.setCurrentItem(0);
		settle();
		final ListView sub = (ListView) page(games.getSupportFragmentManager(), pager, 0).getView()
				.findViewById(R.id.categorylist);
		waitUntil(() -> count(sub) > 0);
		assertEquals(Arrays.asList("Action", "Puzzle", "Racing"), texts(sub, R.id.catTitle));

		sub.getAdapter().getView(2, null, sub).performClick();
		next(Tab1.class);
		Tab2 racing = next(Tab2.class);
		ViewPager tabs = (ViewPager) racing.findViewById(R.id.pager);
		assertEquals(1, tabs.getCurrentItem());
		FragmentManager fm = racing.getSupportFragmentManager();
		assertEquals(Arrays.asList("Street Racer", "Moto Trial"), texts(list(fm, tabs, 1), R.id.raw_search_title));
		ListView featured = list(fm, tabs, 2);
		assertEquals(0, count(featured));
		assertEquals("No apps found", ((TextView) featured.getEmptyView()).getText().toString());
		// The filter sends the list it was opened from to its All tab.
		waitUntil(() -> pager.getCurrentItem() == 1);
	}
}
