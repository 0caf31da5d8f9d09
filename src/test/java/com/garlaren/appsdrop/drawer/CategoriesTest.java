/*
 * Checks category browsing from both entry points. The drawer row and Home's categories block each
 * show the same five root categories. Tapping a row opens the next screen in the Tab1, Tab2 or
 * Tab3 chain, and a leaf shows its apps on tab 1 while its filter tab says there are no
 * subcategories. Lists are read only after waitUntil sees rows, because each list fills from an
 * asynchronous request. A test that points the app at an unreachable address writes
 * Constant.BaseUrl back in a finally block, so later tests reach the API again.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoriesTest extends BrowseTest {

	/**
	 * Expected root rows in display order, shared by the drawer test and the Home test, so both
	 * entry points must show exactly this list.
	 */
	private static final List<String> ROOT = Arrays.asList("Productivity", "Social", "Tools", "Music", "Games");

	/** The category rows of a list, once loaded. */
	private static List<String> rows(final ListView lv) throws Exception {
		// Waiting for a first row keeps the read from racing the asynchronous load, which would
		// otherwise return an empty list.
		waitUntil(() -> count(lv) > 0);
		return texts(lv, R.id.catTitle);
	}

	/** The apps on the tab a host shows now, which must be `tab`. */
	private static List<String> apps(FragmentActivity host, int tab) throws Exception {
		final ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
		// The list is read from the page at `tab`, so the host must be on it; waiting rather than
		// asserting lets the host switch tab after it starts.
		waitUntil(() -> pager.getCurrentItem() == tab);
		final ListView lv = (ListView) page(host.getSupportFragmentManager(), pager, tab).getView()
				.findViewById(R.id.list);
		waitUntil(() -> count(lv) > 0);
		return texts(lv, R.id.raw_search_title);
	}

	@Test
	public void drawerCategoriesDrillThroughTheFilterTabToALeafThatShowsItsApps() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.categoriesLayout).performClick();
		settle();
		ListView root = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
				.getView().findViewById(R.id.categorylist);
		assertEquals(ROOT, rows(root));

		// getView builds a fresh row for position 0, Productivity, and clicks it without the row
		// being laid out on screen.
		root.getAdapter().getView(0, null, root).performClick();
		// Productivity has subcategories, so its tap opens a Tab1 host on its filter page, index
		// 0.
		Tab1 productivity = next(Tab1.class);
		assertEquals("Productivity", productivity.getActionBar().getTitle().toString());
		ViewPager pager = (ViewPager) productivity.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		ListView sub = (ListView) page(productivity.getSupportFragmentManager(), pager, 0).getView()
				.findViewById(R.id.categorylist);
		assertEquals(Arrays.asList("Office", "Notes"), rows(sub));

		// Index 1 of the two subcategories is Notes.
		sub.getAdapter().getView(1, null, sub).performClick();
		// Notes is a leaf, so its tap starts Tab3, and apps waits for that host to reach tab 1,
		// where its apps are listed.
		Tab3 notes = next(Tab3.class);
		assertEquals(Arrays.asList("Quick Notes", "Todo Garden", "Meeting Notes"), apps(notes, 1));
		ViewPager leaf = (ViewPager) notes.findViewById(R.id.pager);
		// The leaf's filter page on tab 0 has no rows and shows its empty text instead.
		assertEquals("No subcategories", ((TextView) page(notes.getSupportFragmentManager(), leaf, 0).getView()
				.findViewById(R.id.empty)).getText().toString());
	}

	@Test
	public void homeCategoriesBlockOpensALeafCategoryOnItsAppsTab() throws Exception {
		MainActivity main = startApp();
		// rlcat is Home's categories block, which starts Categorylist as its own activity rather
		// than putting a fragment in frame_container as the drawer row does.
		main.findViewById(R.id.rlcat).performClick();
		Categorylist list = next(Categorylist.class);
		ListView root = (ListView) list.findViewById(R.id.categorylist);
		assertEquals(ROOT, rows(root));

		// Row 1 is Social; its tap passes through Tab1 before Tab2 opens, so next consumes both
		// activities in order.
		root.getAdapter().getView(1, null, root).performClick();
		next(Tab1.class);
		assertEquals(Arrays.asList("Chat Circle", "Photo Share Plus"), apps(next(Tab2.class), 1));
	}

	@Test
	public void categoriesShowTheNoConnectionAlertWhenTheApiIsOutOfReach() throws Exception {
		MainActivity main = startApp();
		// unreachable returns the current base address, which the finally block writes back.
		String base = unreachable();
		try {
			main.findViewById(R.id.categoriesLayout).performClick();
			// The drawer's fragment and then a directly built Categorylist must each raise the
			// no-connection alert.
			assertNoConnection();
			Robolectric.buildActivity(Categorylist.class).setup();
			assertNoConnection();
		} finally {
			Constant.BaseUrl = base;
		}
	}

	@Test
	public void categoryListsLeftBeforeTheirRequestsRunDropThem() throws Exception {
		// The root list and the four filter fragments are each checked by assertLeftQuietly
		// against the running MainActivity.
		assertLeftQuietly(startApp(), new Categories(), new Free_Filter(), new Free_Filter1(), new Free_Filter2(),
				new Free_Filter3());
	}
}
