/*
 * Shows five tabbed pages in a ViewPager, with a PagerSlidingTabStrip above it, and opens on the
 * last tab. TabAdapter creates each page's fragment when it is first needed. Before returning the
 * fragment it logs an analytics event and writes shared Savedata fields. The pager and the tab
 * strip are kept in static fields so that the static setPager and setAll can switch pages.
 * onCreate must run first, because it assigns those fields. The Up button finishes the activity.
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

public class LatestGame1 extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.freeapps);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
			
		// The title view is looked up by the platform's "action_bar_title" id because it is not
		// part of this layout. The lookup only works after FEATURE_ACTION_BAR is requested and the
		// content view is set.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null) {
			abTitle.setTextColor(Color.WHITE);	
			abTitle.setMaxLines(1);
			abTitle.setEllipsize(TextUtils.TruncateAt.END);	
		}
	
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(getResources().getString(R.string.home_ultimos_juegos_recomendados));

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// The adapter is set before tabs.setViewPager so the strip can read the page count and
		// titles from it.
		pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		
		// Index 4 is the fifth tab, so the screen opens on the "new1" page.
		setPager();
	}
	PageIndicator mIndicator;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;		
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack()
	{
		finish();
	}

	public class TabAdapter extends FragmentPagerAdapter {

		/**
		 * Must match the five titles and the switch cases 0–4. A larger count would index past
		 * titles and make getItem return null.
		 */
		final int PAGE_COUNT = 5;
		private String titles[];

		public TabAdapter (FragmentManager fm)
		{
			super(fm);

			titles = new String[]{ getResources().getString(R.string.filter), getResources().getString(R.string.all), getResources().getString(R.string.featured), getResources().getString(R.string.free), getResources().getString(R.string.new1) };

		}

		@Override
		public Fragment getItem(int position) {

			// FragmentPagerAdapter calls getItem only for positions it has not created yet, so
			// each page's analytics event and Savedata writes happen once per created fragment.
			Fragment fragment = null;

			switch (position)
			{
			case 0:
				Splash.traceAnalytics("categoria", "filtros");

				// Only the filter page stores a category name and id in Savedata. The other pages
				// reset Savedata.in to 0 instead.
				Savedata.CatName=getResources().getString(R.string.home_ultimos_juegos_recomendados);
				Savedata.Category_id=2826;
				fragment = new Free_Filter();
				break;
			case 1:
				Splash.traceAnalytics("categoria", "todas");
				Savedata.in=0;
				fragment = new Free_All();
				break;
			case 2:
				Splash.traceAnalytics("categoria", "destacadas");
				Savedata.in=0;
				fragment = new Free_Featured();
				break;
			case 3:
				Splash.traceAnalytics("categoria", "gratis");
				Savedata.in=0;
				fragment = new Free_Free();
				break;
			case 4:
				Splash.traceAnalytics("categoria", "novedades");
				Savedata.in=0;
				fragment = new Free_New();
				break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

	/**
	 * Static and shared by setPager and setAll. They stay null until onCreate runs, and each new
	 * instance's onCreate overwrites them with its own views.
	 */
	static PagerSlidingTabStrip tabs;
	static ViewPager pager;

	static void setPager()
	{
		pager.setCurrentItem(4);
	}

	/**
	 * Jumps to index 1, the "all" tab.
	 */
	static void setAll()
	{
		pager.setCurrentItem(1);
	}
}
