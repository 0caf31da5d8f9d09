/*
 * Shows the same five-tab category screen as its siblings, but with the Free_*2 fragments.
 * onCreate lays out the pager and tab strip, styles the action bar, and then moves to page 1, so
 * the screen opens on the "all" tab. Page selections send analytics events that include
 * Savedata.CatName. Pages other than the filter reset Savedata.in to 0 when their fragment is
 * created. The static setAll reuses the pager stored by the last onCreate.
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
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;
import com.viewpagerindicator.PageIndicator;

public class Tab2 extends FragmentActivity {

	 /**
	  * Shared across instances and written on each onCreate, so the static setAll acts on the
	  * newest Tab2's pager.
	  */
	 static ViewPager pager;
	 static PagerSlidingTabStrip tabs;
	static TabAdapter adp;

	PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the platform refuses the feature request.
		getWindow().requestFeature(
				android.view.Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.freeapps);


		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		// getIdentifier resolves the platform's internal title view id by name, because the app
		// has no constant for it.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView tvTitle = (TextView) findViewById(titleId);
		if (tvTitle != null)
			tvTitle.setTextColor(Color.WHITE);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setHomeButtonEnabled(true);
		ColorDrawable cd = new ColorDrawable(Color.rgb(22, 160, 133));
		this.getActionBar().setBackgroundDrawable(cd);

		adp = new TabAdapter(getSupportFragmentManager());
		pager.setAdapter(adp);

		tabs.setViewPager(pager);
		 // Attached through the tab strip, not the pager. Position 4 has no case and logs nothing.
		 ViewPager.OnPageChangeListener ViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);
			 		
					switch(position){
					case 0:
						Splash.traceAnalytics("Categorias-Filtro: " + Savedata.CatName);
						break;
					case 1:
						Splash.traceAnalytics("Categorias-Todas: " + Savedata.CatName);
						break;
					case 2:
						Splash.traceAnalytics("Categorias-Destacadas: " + Savedata.CatName);
						break;
					case 3:
						Splash.traceAnalytics("Categorias-Novedades: " + Savedata.CatName);
						break;
					}
					
				}
			};
			
			tabs.setOnPageChangeListener(ViewPagerListener);
		// Runs after the adapter and strip are bound, so the pager already has five pages and
		// index 1 exists.
		pager.setCurrentItem(1);
	}
	/**
	 * Needs onCreate to have set pager first; it selects the "all" tab.
	 */
	static void setAll(){
		pager.setCurrentItem(1);
	}
	public class TabAdapter extends FragmentPagerAdapter {

		final int PAGE_COUNT = 5;

		/**
		 * Order must match getItem's positions: filter, all, featured, free, new.
		 */
		private String tabTitles[] = new String[] {
				getResources().getString(R.string.filter),
				getResources().getString(R.string.all),
				getResources().getString(R.string.featured),
				getResources().getString(R.string.free),
				getResources().getString(R.string.new1)};

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Called by FragmentPagerAdapter only for positions with no stored fragment, so each
			// event and reset fire once per page creation. An unmatched position returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				Splash.traceAnalytics("categoria", "filtros");
				fragment = new Free_Filter2();
				
				break;
				
			case 1:
				Splash.traceAnalytics("categoria", "todas");
				Savedata.in=0;
				fragment = new Free_All2();
				break;
				
			case 2:
				Splash.traceAnalytics("categoria", "destacadas");
				Savedata.in=0;
				fragment = new Free_Featured2();
				break;
				
			case 3: 
				Splash.traceAnalytics("categoria", "gratis");
				Savedata.in=0;
				fragment = new Free_Free2();
				break;
				
			case 4:
				Splash.traceAnalytics("categoria", "novedades");
				Savedata.in=0;
				fragment = new Free_New2();
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the activity, then the superclass result is still returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		this.finish();
	}

}
