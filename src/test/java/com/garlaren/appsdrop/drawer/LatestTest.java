/*
 * Starts the latest apps, featured and latest games activities directly and checks their paging.
 * Offline, each shows a no-connection alert and survives a scroll. A later page that fails is
 * asked for again on the next scroll, and a pause and resume followed by a drag puts in a new
 * adapter that starts again with the first page. Each activity is its own list's scroll listener,
 * so scrolls are driven by calling it directly. Base-address changes are undone in finally blocks.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The latest apps, featured and games lists, started directly. */
public class LatestTest extends BrowseTest {

	/** Waits for a new alert, which must say there is no connection, and closes it. */
	private static void noConnection(AlertDialog before) throws Exception {
		// Waiting for a different latest dialog keeps an alert left by an earlier screen from
		// matching.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AccountSteps.assertAlert("No connection", "Check your internet connection and try again.").dismiss();
	}

	private static long asked() {
		// Counts logged requests for category 0; the retry check compares this count before and
		// after one scroll.
		return api.requests().stream().filter(r -> r.contains("/category/0/")).count();
	}

	@Test
	public void offlineEachListSaysNoConnectionAndAScrollThenDoesNotCrash() throws Exception {
		String base = unreachable();
		try {
			// Each screen's alert is dismissed so the next screen's alert can be told apart.
			for (Class<? extends Activity> cls : Arrays.asList(LatApp.class, LatFeatured.class, LatGame.class)) {
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				Activity screen = Robolectric.buildActivity(cls).setup().get();
				noConnection(before);
				((AbsListView.OnScrollListener) screen).onScrollStateChanged((ListView) screen.findViewById(R.id.list),
						AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		} finally {
			Constant.BaseUrl = base;
		}
	}

	/** A later page that fails is asked for again; a return shows the first page again. */
	private static void pages(Class<? extends Activity> cls, int first, int all) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
		final ListView lv = (ListView) c.get().findViewById(R.id.list);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) c.get();
		// An empty view is set once the first load has finished, so the titles read next are the
		// whole first page.
		waitUntil(() -> lv.getEmptyView() != null);
		List<String> titles = texts(lv, R.id.raw_search_title);
		assertEquals(first, titles.size());

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		String base = unreachable();
		try {
			scrollToEnd(lv, l);
			noConnection(before);
		} finally {
			Constant.BaseUrl = base;
		}
		// Counting after the failed scroll means the next scroll must add exactly one request, the
		// retry.
		final long n = asked();
		scrollToEnd(lv, l);
		waitUntil(() -> asked() == n + 1);
		settle();
		// `all` is the length once the retried page is merged; where it equals `first`, the later
		// page adds no rows.
		assertEquals(all, count(lv));

		final Adapter shown = lv.getAdapter();
		// Pausing and resuming makes the screen load again; the adapter kept in `shown` lets the
		// wait below notice the new one.
		c.pause().resume();
		// A drag back up the list before the first page is back.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		waitUntil(() -> lv.getAdapter() != shown);
		List<String> now = texts(lv, R.id.raw_search_title);
		// Only the first `first` rows must match, since later pages may already be appended; min
		// guards a list shorter than that.
		assertEquals(titles, now.subList(0, Math.min(first, now.size())));
	}

	@Test
	public void aFailedLaterPageIsAskedForAgainAndAReturnStartsAtTheFirstPage() throws Exception {
		// Latest apps has 13 apps over a first page of 10, while featured with 9 and games with 7
		// fit on one page.
		pages(LatApp.class, 10, 13);
		pages(LatFeatured.class, 9, 9);
		pages(LatGame.class, 7, 7);
	}
}
