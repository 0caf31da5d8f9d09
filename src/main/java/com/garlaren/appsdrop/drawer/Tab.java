/*
 * Hosts five browsing pages in a ViewPager with a sliding tab strip above it. TabAdapter maps each
 * position to a new fragment, logs an analytics event for the category, and resets Savedata.in for
 * every page except the filter page. The strip, pager and adapter are stored in static fields so
 * the static setPager and setAll can switch pages from other classes; that works only after
 * onCreate has assigned them.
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

public class Tab extends FragmentActivity{

	static PagerSlidingTabStrip tabs;
	static ViewPager pager;
	static TabAdapter adapter;
	 PageIndicator mIndicator;
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.freeapps);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		  TextView title = (TextView) findViewById(titleId);
		  if (title != null)
		  	title.setTextColor(Color.WHITE);
		  getActionBar().setDisplayHomeAsUpEnabled(true);	
		  getActionBar().setHomeButtonEnabled(true);
		  ColorDrawable colorDrawable = 	new ColorDrawable(Color.rgb(22, 160, 133));
		  getActionBar().setBackgroundDrawable(colorDrawable);	
		adapter = new TabAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The strip reads its titles from the adapter, so the adapter must be attached to the
		// pager first.
		tabs.setViewPager(pager);
	}
	/**
	 * Both this and setAll select position 1, the "all" page.
	 */
	static void setPager(){
			pager.setCurrentItem(1);
			}
	static void setAll(){
		pager.setCurrentItem(1);
	}
	public class TabAdapter extends FragmentPagerAdapter {
		private String titles[];
		/**
		 * Must equal the number of titles and switch cases. A position above 4 would make getItem
		 * return null.
		 */
		final int PAGE_COUNT = 5;

		public TabAdapter(FragmentManager fm) {
			super(fm);
			titles = new String[] {
					getResources().getString(R.string.filter),
					getResources().getString(R.string.all),
					getResources().getString(R.string.featured),
					getResources().getString(R.string.free),
					getResources().getString(R.string.new1) };

		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragmenttab = null;
			switch (position) {
			case 0:
				Splash.traceAnalytics("categoria", "filtros");
				fragmenttab = new Free_Filter();
				break;
			case 1:
				Splash.traceAnalytics("categoria", "todas");
				Savedata.in =0;
				fragmenttab = new Free_All();
				break;
			case 2:
				Splash.traceAnalytics("categoria", "destacadas");
				Savedata.in =0;
				fragmenttab = new Free_Featured();
				break;
			case 3:
				Splash.traceAnalytics("categoria", "gratis");
				Savedata.in =0;
				fragmenttab = new Free_Free();
				break;
			case 4:
				Splash.traceAnalytics("categoria", "novedades");
				Savedata.in =0;
				fragmenttab = new Free_New();
				break;
			}
			return fragmenttab;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The positions in titles follow the same order as the switch in getItem, so a page
			// and its tab label stay matched.
			return titles[position];
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	goBack();
	            break;
	       
	        default:
	            break;
	    }

	    // After home is handled, the item is still passed on to the default handling.
	    return super.onOptionsItemSelected(item);
	}
	 public void goBack(){
	    	finish();
	    }
}
