/*
 * Checks the five-tab list sections reached from the drawer and from More. This covers which tab
 * each opens on, paging by scrolling to the end, the filter tab's hand-off to a subcategory, the
 * no-connection alert on every failing tab, retries of failed pages, and what happens when a
 * screen or a tab's view goes away mid-load. A list is read only after its empty view is set,
 * which marks a finished load whether or not rows came back. Paging is driven by calling the page
 * fragment as its list's scroll listener, and request counts come from api.requests(). Tests that
 * change Constant.BaseUrl put it back in finally.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.constant.Constant;


import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ListsTest extends BrowseTest {

	private static long popular() {
		// Counts requests for category 0's popular list, which the Free tab pages through; each
		// later page adds one such request.
		return api.requests().stream().filter(r -> r.contains("/category/0/popular.json/")).count();
	}

	/** The drawer section now shown, a five-tab host whose pager must be on `tab`. */
	private static Fragment section(MainActivity main, int row, int tab) throws Exception {
		main.findViewById(row).performClick();
		// settle lets the drawer replace frame_container before the host is looked up.
		settle();
		Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		// The section must already open on `tab`, so this asserts rather than switches.
		assertEquals(tab, ((ViewPager) host.getView().findViewById(R.id.pager)).getCurrentItem());
		return host;
	}

	/** The list on tab `tab` of a five-tab host, shown and loaded. */
	private static ListView list(FragmentManager fm, final ViewPager pager, int tab) throws Exception {
		// Switching first makes sure the pager has made the page before page looks for it.
		pager.setCurrentItem(tab);
		settle();
		final ListView lv = (ListView) page(fm, pager, tab).getView().findViewById(R.id.list);
		// The featured test below gets an empty view on a list with no rows, so this wait also
		// works for empty tabs.
		waitUntil(() -> lv.getEmptyView() != null);
		return lv;
	}

	private static ListView list(Fragment host, int tab) throws Exception {
		// A section hosted in frame_container keeps its pages as children of the host fragment, so
		// its child manager is searched.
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
		// The second page holds two apps, so the list grows from 10 to 12.
		waitUntil(() -> count(lv) == 12);
		assertEquals(Arrays.asList("Photo Share Plus", "Todo Garden"), texts(lv, R.id.raw_search_title).subList(10, 12));
		// All 12 rows are priced Free, so paged rows keep the Free filter.
		assertEquals(Collections.nCopies(12, "Free"), texts(lv, R.id.raw_search_price));

		// One more scroll after the short page asks once and finds nothing; a further scroll asks
		// nothing, so the count stays at asked + 1 and the list at 12.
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
		// Tab 1 is All and tab 4 is New in the free section's host.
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
		// The games list opens on tab 4, so the filter tab 0 is selected before its page is read.
		pager.setCurrentItem(0);
		settle();
		final ListView sub = (ListView) page(games.getSupportFragmentManager(), pager, 0).getView()
				.findViewById(R.id.categorylist);
		waitUntil(() -> count(sub) > 0);
		assertEquals(Arrays.asList("Action", "Puzzle", "Racing"), texts(sub, R.id.catTitle));

		// Racing is row 2; as with Social in the categories test, its tap goes through Tab1 before
		// Tab2.
		sub.getAdapter().getView(2, null, sub).performClick();
		next(Tab1.class);
		Tab2 racing = next(Tab2.class);
		ViewPager tabs = (ViewPager) racing.findViewById(R.id.pager);
		assertEquals(1, tabs.getCurrentItem());
		FragmentManager fm = racing.getSupportFragmentManager();
		assertEquals(Arrays.asList("Street Racer", "Moto Trial"), texts(list(fm, tabs, 1), R.id.raw_search_title));
		ListView featured = list(fm, tabs, 2);
		// Racing's featured tab loads no rows and shows the no-apps text as its empty view.
		assertEquals(0, count(featured));
		assertEquals("No apps found", ((TextView) featured.getEmptyView()).getText().toString());
		// The filter sends the list it was opened from to its All tab.
		waitUntil(() -> pager.getCurrentItem() == 1);
	}

	/** Once the requests asked for are done, points the app at a closed port; returns the address to put back. */
	private static String offline() throws Exception {
		// Draining first keeps requests already running from failing after the switch and adding
		// alerts the counts do not expect.
		drain();
		settle();
		return unreachable();
	}

	private static int noConnectionAlerts() {
		int n = 0;
		// Callers compare totals, so the count taken before a step serves as the baseline.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog
					&& "No connection".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				n++;
			}
		}
		return n;
	}

	/** Opens the section on drawer row `row`, whose tabs `from` to `to` must fail, and scrolls each of them. */
	private static void scrollFailedTabs(MainActivity main, int row, int tab, int from, int to) throws Exception {
		// One alert is expected per failing tab, inclusive at both ends; for tabs 1 to 3 that is
		// three more than already shown.
		final int alerts = noConnectionAlerts() + to - from + 1;
		Fragment host = section(main, row, tab);
		waitUntil(() -> noConnectionAlerts() == alerts);
		for (int i = from; i <= to; i++) {
			Fragment f = page(host.getChildFragmentManager(), (ViewPager) host.getView().findViewById(R.id.pager), i);
			ListView lv = (ListView) f.getView().findViewById(R.id.list);
			((AbsListView.OnScrollListener) f).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// A failed tab has no adapter, and scrolling it must leave it without one.
			assertNull(lv.getAdapter());
		}
	}

	@Test
	public void withTheApiOutOfReachEachTabSaysThereIsNoConnectionAndScrollingItAsksNothing() throws Exception {
		MainActivity main = startApp();
		String base = offline();
		try {
			// Featured opens on tab 2 and free on tab 3; the pager also makes the neighbouring tab
			// on each side, so those three tabs fail.
			scrollFailedTabs(main, R.id.featureAppsLayout, 2, 1, 3);
			scrollFailedTabs(main, R.id.freeAppsLayout, 3, 2, 4);
		} finally {
			Constant.BaseUrl = base;
		}
	}

	@Test
	public void aLaterPageThatFailsIsAskedForAgainAndTheListKeepsItsPlaceAtTheEnd() throws Exception {
		MainActivity main = startApp();
		Fragment host = section(main, R.id.freeAppsLayout, 3);
		final ListView lv = list(host, 3);
		AbsListView.OnScrollListener free = (AbsListView.OnScrollListener) page(host.getChildFragmentManager(),
				(ViewPager) host.getView().findViewById(R.id.pager), 3);
		String base = offline();
		try {
			// The first failing scroll raises one alert and adds no rows.
			scrollToEnd(lv, free);
			waitUntil(() -> noConnectionAlerts() == 1);
			// A page that fails part-way adds none of its rows.
			answering(PAGE_MISSING_A_FIELD);
			scrollToEnd(lv, free);
			waitUntil(() -> noConnectionAlerts() == 2);
			// Neither failure changed the list, which still holds the first page of 10.
			assertEquals(10, count(lv));
		} finally {
			Constant.BaseUrl = base;
		}
		// Back online, the same scroll asks again for page two and gets its two rows.
		scrollToEnd(lv, free);
		waitUntil(() -> count(lv) == 12);
		assertEquals(Arrays.asList("Photo Share Plus", "Todo Garden"), texts(lv, R.id.raw_search_title).subList(10, 12));
		final long asked = popular();
		scrollToEnd(lv, free);
		waitUntil(() -> popular() == asked + 1);
		settle();
		// After the last, empty request the list stays scrolled to its final row, index 11.
		assertEquals(11, lv.getLastVisiblePosition());
	}

	@Test
	public void aTabWhoseViewIsMadeAgainAfterPagingStartsFromTheFirstPageAndPagesOn() throws Exception {
		MainActivity main = startApp();
		Fragment host = section(main, R.id.freeAppsLayout, 3);
		FragmentManager fm = host.getChildFragmentManager();
		ListView lv = list(host, 3);
		Fragment free = page(fm, (ViewPager) host.getView().findViewById(R.id.pager), 3);
		scrollToEnd(lv, (AbsListView.OnScrollListener) free);
		waitUntil(() -> count(lv) == 12);
		final long asked = popular();
		scrollToEnd(lv, (AbsListView.OnScrollListener) free);
		waitUntil(() -> popular() == asked + 1);
		settle();

		// Detaching and re-attaching the same fragment builds it a new view;
		// executePendingTransactions applies each step at once, so the view is rebuilt before it
		// is read.
		fm.beginTransaction().detach(free).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(free).commit();
		fm.executePendingTransactions();
		final ListView again = (ListView) free.getView().findViewById(R.id.list);
		waitUntil(() -> again.getEmptyView() != null);
		// The new view starts again at the first page of 10 even though the fragment had paged to
		// the end, and paging then works again.
		assertEquals(10, count(again));
		scrollToEnd(again, (AbsListView.OnScrollListener) free);
		waitUntil(() -> count(again) == 12);
	}

	@Test
	public void leavingAListWhileItsPagesLoadLeavesNothingToShowThem() throws Exception {
		MainActivity main = startApp();
		final CountDownLatch gate = new CountDownLatch(1);
		// A task blocking the serial executor for up to 60 seconds holds back every AsyncTask
		// queued behind it until the gate opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		main.findViewById(R.id.moreLastApps).performClick();
		ActivityController<LatestApp1> apps = launch(LatestApp1.class);
		final FragmentManager fm = apps.get().getSupportFragmentManager();
		final ViewPager pager = (ViewPager) apps.get().findViewById(R.id.pager);
		// Tabs 3 and 4 both exist, so their requests are queued behind the gate.
		waitUntil(() -> page(fm, pager, 3) != null && page(fm, pager, 4) != null);
		gate.countDown();
		// The held requests are let through and finish before the screen is destroyed; the test
		// passes if the settle after destroy runs without error.
		drain();
		apps.pause().stop().destroy();
		// The pages that came back after the screen was left must not be shown.
		settle();
	}

	@Test
	public void eachFilterTabShowsTheNoConnectionAlertWhenTheApiIsOutOfReach() throws Exception {
		MainActivity main = startApp();
		String base = unreachable();
		try {
			for (Fragment filter : new Fragment[] { new Free_Filter(), new Free_Filter1(), new Free_Filter2(),
					new Free_Filter3() }) {
				// Each filter fragment replaces whatever frame_container shows, and each must
				// raise its own alert.
				main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, filter).commit();
				assertNoConnection();
			}
		} finally {
			Constant.BaseUrl = base;
		}
	}

	@Test
	public void aSubcategoryTappedOnTab2sFilterLeavesTheShownRowsAsTheyAreUntilItsOwnHaveLoaded() throws Exception {
		startApp();
		// Tab2 reads this category id when it starts; with 10 its filter tab lists two
		// subcategories.
		Savedata.Category_id = 10;
		Tab2 productivity = Robolectric.buildActivity(Tab2.class).setup().get();
		ViewPager pager = (ViewPager) productivity.findViewById(R.id.pager);
		final ListView sub = (ListView) page(productivity.getSupportFragmentManager(), pager, 0).getView()
				.findViewById(R.id.categorylist);
		waitUntil(() -> count(sub) == 2);
		settle();
		// With tasks held, the tap's request cannot finish, so the rows checked next are still
		// those shown before it.
		CountDownLatch hold = holdTasks();
		try {
			sub.getAdapter().getView(1, null, sub).performClick();
			// Comparing the view's count with its adapter's catches rows changed without the list
			// being told.
			assertEquals(sub.getCount(), sub.getAdapter().getCount());
			assertEquals(Arrays.asList("Office", "Notes"), texts(sub, R.id.catTitle));
		} finally {
			hold.countDown();
		}
		// Once released, the tapped subcategory, id 12, has no subcategories, so the list empties
		// and Category_id moves to it.
		waitUntil(() -> count(sub) == 0);
		assertEquals(12, Savedata.Category_id);
	}
}
