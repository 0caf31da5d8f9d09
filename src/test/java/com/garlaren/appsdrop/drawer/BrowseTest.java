package com.garlaren.appsdrop.drawer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.AppTest;

import java.util.ArrayList;
import java.util.List;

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
}
