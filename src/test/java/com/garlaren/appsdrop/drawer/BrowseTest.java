package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.AppTest;
import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.ProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the browsing tests read off the screens: row texts, tab pages, and scrolling to the end. */
public abstract class BrowseTest extends AppTest {

	/** The text of view `id` in each row that the list's adapter makes. */
	protected static List<String> texts(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	protected static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The fragment on tab `pos` of a five-tab pager. */
	protected static Fragment page(FragmentManager fm, ViewPager pager, int pos) {
		return fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pos);
	}

	/** Scrolls the list to its last row and lets it stop there, as a finger would. */
	protected static void scrollToEnd(ListView lv, AbsListView.OnScrollListener l) throws Exception {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		settle();
		l.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), lv.getAdapter().getCount());
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Holds the tasks that start from now on until the latch it answers is counted down. */
	protected static CountDownLatch holdTasks() {
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return hold;
	}

	protected static boolean progressShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressHUD && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the no-connection alert, which no progress display may outlast, and closes it. */
	protected static void assertNoConnection() throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No connection", String.valueOf(shadowOf(d).getTitle()));
		assertEquals("Check your internet connection and try again.", String.valueOf(shadowOf(d).getMessage()));
		assertFalse(progressShown());
		d.dismiss();
	}

	/** Shows each section and leaves it before its request runs; no request may fail afterwards. */
	protected static void assertLeftQuietly(MainActivity main, Fragment... sections) throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			CountDownLatch hold = holdTasks();
			try {
				for (Fragment f : sections) {
					main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f).commit();
					shadowOf(Looper.getMainLooper()).idle();
				}
				main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Help()).commit();
				shadowOf(Looper.getMainLooper()).idle();
			} finally {
				hold.countDown();
			}
			drain();
			settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Collections.emptyList(), crashes);
	}
}
