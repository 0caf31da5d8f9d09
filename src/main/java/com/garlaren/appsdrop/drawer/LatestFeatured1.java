/*
 * Hosts the same five-tab ViewPager with a PagerSlidingTabStrip, but opens on the third tab and
 * titles itself with the latest-featured string. TabAdapter creates each tab's fragment on demand,
 * logging an analytics event and writing shared Savedata fields. The static pager field is what
 * setPager and setAll switch.
 */
package com.garlaren.appsdrop.drawer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;
import com.viewpagerindicator.PageIndicator;

public class LatestFeatured1 extends FragmentActivity {

	/**
	 * Static and set in onCreate; setPager and setAll act on the pager stored last.
	 */
	static ViewPager pager;
	static PagerSlidingTabStrip tabs;
	PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.freeapps);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		int titleId = getResources()
				.getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null) {
			abTitle.setTextColor(Color.WHITE);
			// Keeps the action bar title to one line, cutting long text with an ellipsis at the end.
			abTitle.setMaxLines(1);
			abTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(getResources().getString(R.string.home_ultimas_destacadas));

		// Locate the tabs and the viewpager
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setPager();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		finish();
	}

	public class TabAdapter extends FragmentPagerAdapter {
		/**
		 * Five tabs; titles is indexed directly by getPageTitle, so a position outside 0 to 4
		 * throws.
		 */
		final int PAGE_COUNT = 5;
		private String[] titles = new String[PAGE_COUNT];

		public TabAdapter(FragmentManager fm) {
			super(fm);
			titles[0] = getResources().getString(R.string.filter);
			titles[1] = getResources().getString(R.string.all);
			titles[2] = getResources().getString(R.string.featured);
			titles[3] = getResources().getString(R.string.free);
			titles[4] = getResources().getString(R.string.new1);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		/**
		 * The fragment manager keeps created fragments, so this runs and logs its analytics event
		 * only when a tab's fragment is first built.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				Splash.traceAnalytics("categoria","filtros");
				// The filter tab receives this screen's title as the category name; the other tabs
				// reset Savedata.in to 0.
				Savedata.CatName = getResources().getString(R.string.home_ultimas_destacadas);
				return new Free_Filter();
			case 1:
				Splash.traceAnalytics("categoria","todas");
				Savedata.in = 0;
				return new Free_All();

			case 2:
				Splash.traceAnalytics("categoria","destacadas");
				Savedata.in = 0;
				return new Free_Featured();

			case 3:
				Splash.traceAnalytics("categoria","gratis");
				Savedata.in = 0;
				return new Free_Free();

			case 4:

				Splash.traceAnalytics("categoria","novedades");
				Savedata.in = 0;
				return new Free_New();
			}
			// Only reached for a position outside 0 to 4, which getCount does not allow.
			return null;
		}
	}

	/**
	 * Starts on index 2, the tab titled by R.string.featured.
	 */
	static void setPager() {

		pager.setCurrentItem(2);
	}

	/**
	 * Moves to index 1, the tab titled by R.string.all.
	 */
	static void setAll() {

		pager.setCurrentItem(1);
	}

}
