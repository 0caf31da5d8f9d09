/*
 * Hosts five app-list tabs in a ViewPager joined to a PagerSlidingTabStrip, and opens on the fifth
 * tab. TabAdapter supplies the titles and creates each tab's fragment, logging an analytics event
 * and setting shared Savedata fields as it goes. The static setPager and setAll switch tabs
 * through the static pager that onCreate stores.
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
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;
import com.viewpagerindicator.PageIndicator;

public class LatestApp1 extends FragmentActivity {

	/**
	 * Static and assigned in onCreate, so setPager and setAll act on whichever pager was stored
	 * last.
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
		if (abTitle != null)
			abTitle.setTextColor(Color.WHITE);
		getActionBar().setTitle(getResources().getString(R.string.home_ultimas_recomendadas));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);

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
		 * Fixes the tab count; getPageTitle indexes titles directly, so only positions 0 to 4 are
		 * valid.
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
		 * FragmentPagerAdapter calls this only when the fragment manager does not already hold
		 * that tab's fragment. The analytics call and the Savedata writes therefore run when a
		 * fragment is created, not on every switch.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				Splash.traceAnalytics("categoria","filtros");
				// The filter tab takes this screen's title as its category name; the other tabs
				// reset Savedata.in to 0 instead.
				Savedata.CatName = getResources().getString(R.string.home_ultimas_recomendadas);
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
			// Not reached for positions 0 to 4, the only ones getCount allows.
			return null;
		}
	}

	/**
	 * Selects index 4, the tab titled by R.string.new1, as the start tab.
	 */
	static void setPager() {

		pager.setCurrentItem(4);
	}

	/**
	 * Jumps to index 1, the tab titled by R.string.all.
	 */
	static void setAll() {

		pager.setCurrentItem(1);
	}

}
