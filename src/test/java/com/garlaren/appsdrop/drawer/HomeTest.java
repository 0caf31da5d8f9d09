/*
 * Checks the Home screen. This covers the app of the day, the four horizontal rows with their
 * trailing More item, the screens each More opens, and how Home behaves when it goes offline or
 * gets a reply that breaks part-way. Rows are read only after every one of them is filled, because
 * each comes from its own asynchronous request. Opening an app's detail is checked through the
 * Savedata statics backId and App_id that the tap sets. Tests that change Constant.BaseUrl or the
 * network state restore them in finally blocks, so the next test starts online.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;
import com.garlaren.appsdrop.constant.Constant;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends BrowseTest {

	private static HorizontalListView row(MainActivity main, int id) {
		return (HorizontalListView) main.findViewById(id);
	}

	@Test
	public void homeShowsTheAppOfTheDayAndFourRowsWhoseAppsOpenTheirDetail() throws Exception {
		final MainActivity main = startApp();
		// The four rows load independently, so all four counts are checked in one condition before
		// any row is read.
		waitUntil(() -> count(row(main, R.id.lvlatestapp)) > 0 && count(row(main, R.id.lvlatestgame)) > 0
				&& count(row(main, R.id.lvtopfree)) > 0 && count(row(main, R.id.lvlatestfeatured)) > 0);
		assertEquals("Space Blaster", ((TextView) main.findViewById(R.id.appname)).getText().toString());
		assertEquals("Free", ((TextView) main.findViewById(R.id.appofdaybtn)).getText().toString());
		// Each row ends with a More item after its apps, so its length is the app count plus one.
		assertEquals(Arrays.asList("Meeting Notes", "Todo Garden", "Guitar Tuner Pro", "Sheet Master",
				"Shield Antivirus", "Photo Share Plus", "Unit Converter Pro", "Docs Pocket", "Quick Notes", "More"),
				texts(row(main, R.id.lvlatestapp), R.id.app));
		assertEquals(Arrays.asList("Zombie Defense", "Street Racer", "Space Blaster", "Word Quest", "Ninja Run",
				"Moto Trial", "Block Puzzle", "More"), texts(row(main, R.id.lvlatestgame), R.id.app));
		assertEquals(Arrays.asList("Chat Circle", "Block Puzzle", "Torch Light", "Space Blaster", "Street Racer",
				"Radio Wave", "Quick Notes", "Docs Pocket", "Zombie Defense", "More"),
				texts(row(main, R.id.lvtopfree), R.id.app));
		assertEquals(Arrays.asList("Chat Circle", "Torch Light", "Space Blaster", "Quick Notes", "Shield Antivirus",
				"Zombie Defense", "Guitar Tuner Pro", "Word Quest", "Sheet Master", "More"),
				texts(row(main, R.id.lvlatestfeatured), R.id.app));

		// applay is the app-of-the-day block; tapping it opens Space Blaster's detail, id 13.
		main.findViewById(R.id.applay).performClick();
		assertDetail("13", "Space Blaster");

		HorizontalListView games = row(main, R.id.lvlatestgame);
		// Position 1 of the games row is Street Racer, id 17.
		games.performItemClick(games.getChildAt(1), 1, 0);
		assertDetail("17", "Street Racer");
	}

	private static void assertDetail(String id, String title) throws Exception {
		final Appdetail detail = next(Appdetail.class);
		// The second open expects backId to hold only 17, so opening a detail from Home replaces
		// the list rather than appending to it.
		assertEquals(Arrays.asList(id), Savedata.backId);
		assertEquals(Integer.parseInt(id), Savedata.App_id);
		// The title fills in after the activity starts, so it is polled instead of read once.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.infoappname)).getText().toString().equals(title));
	}

	@Test
	public void eachMoreOpensItsFiveTabListOnTheTabThatHoldsItsApps() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.moreLastApps).performClick();
		// Each More lands on the tab holding its list: 4 for latest apps and games, 2 for featured
		// and 3 for top free.
		assertEquals(Arrays.asList("Zombie Defense", "Meeting Notes", "Street Racer", "Space Blaster", "Todo Garden",
				"Guitar Tuner Pro", "Sheet Master", "Shield Antivirus", "Word Quest", "Photo Share Plus"),
				shown(next(LatestApp1.class), 4));

		main.findViewById(R.id.moreLastGames).performClick();
		assertEquals(Arrays.asList("Zombie Defense", "Street Racer", "Space Blaster", "Word Quest", "Ninja Run",
				"Moto Trial", "Block Puzzle"), shown(next(LatestGame1.class), 4));

		main.findViewById(R.id.moreLastFeatures).performClick();
		assertEquals(Arrays.asList("Chat Circle", "Torch Light", "Space Blaster", "Quick Notes", "Shield Antivirus",
				"Zombie Defense", "Guitar Tuner Pro", "Word Quest", "Sheet Master"),
				shown(next(LatestFeatured1.class), 2));

		final HorizontalListView top = row(main, R.id.lvtopfree);
		waitUntil(() -> count(top) > 0);
		// Top free is opened through its row's last item, the More entry, by position alone; no
		// view is passed to the click.
		top.performItemClick(null, count(top) - 1, 0);
		TopFree1 topFree = next(TopFree1.class);
		// The action bar title tells this list apart from the others that share the five-tab
		// layout.
		assertEquals("Top free apps", topFree.getActionBar().getTitle());
		assertEquals(Arrays.asList("Chat Circle", "Block Puzzle", "Torch Light", "Space Blaster", "Street Racer",
				"Radio Wave", "Quick Notes", "Docs Pocket", "Zombie Defense", "Safe Vault"),
				shown(topFree, 3));
	}

	/** Waits for the list on the tab the host opened on, which must be `tab`, and reads it. */
	private static List<String> shown(FragmentActivity host, int tab) throws Exception {
		ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
		// Unlike apps in CategoriesTest, this asserts the pager is already on `tab` as soon as the
		// host starts.
		assertEquals(tab, pager.getCurrentItem());
		settle();
		final ListView lv = (ListView) page(host.getSupportFragmentManager(), pager, tab).getView()
				.findViewById(R.id.list);
		waitUntil(() -> count(lv) > 0);
		return texts(lv, R.id.raw_search_title);
	}

	@Test
	public void homeLeftOfflineBeforeItsRequestsRunStopsThemAndClosesItsProgress() throws Exception {
		// Splash starts with secondTime already saved as yes, and the test then waits for the
		// activity Splash starts next.
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "secondTime", "yes");
		Robolectric.buildActivity(Splash.class).setup();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so the finally block can put the device back online.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Until this latch is counted down, queued tasks are held, so the network is cut and the
		// screen left before they run.
		CountDownLatch hold = holdTasks();
		try {
			MainActivity main = next(MainActivity.class);
			// Clearing the active network makes the device offline for the held requests.
			shadowOf(cm).setActiveNetworkInfo(null);
			main.findViewById(R.id.categoriesLayout).performClick();
			// Idling the main looper runs the drawer switch while the tasks are still held.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			hold.countDown();
			shadowOf(cm).setActiveNetworkInfo(online);
		}
		settle();
		// After the stopped requests settle, no progress indicator may remain shown.
		assertFalse(progressShown());
	}

	@Test
	public void repliesThatFailPartWayShowNeitherTheAppOfTheDayNorARow() throws Exception {
		MainActivity main = startApp();
		// answering switches the app to replies built from PAGE_MISSING_A_FIELD and returns the
		// base address to restore.
		String base = answering(PAGE_MISSING_A_FIELD);
		try {
			main.findViewById(R.id.homeLayout).performClick();
			settle();
			// drain and a second settle let the reloaded Home's requests finish and their results
			// reach the views.
			drain();
			settle();
		} finally {
			Constant.BaseUrl = base;
		}
		// A reply that breaks part-way must leave the app-of-the-day block invisible and all four
		// row blocks gone, not half filled.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.applay).getVisibility());
		for (int id : new int[] { R.id.a1, R.id.a2, R.id.a3, R.id.a4 }) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
	}
}
