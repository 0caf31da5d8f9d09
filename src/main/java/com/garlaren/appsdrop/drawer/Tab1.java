/*
 * Shows five swipeable category tabs backed by the Free_*1 fragments, under a tinted action bar
 * with an up button. onCreate builds the pager and tab strip, and the strip's listener logs an
 * analytics event with Savedata.CatName on each page selection. TabAdapter creates each page's
 * fragment when it is first needed. The static pager lets setPager and setAll jump the most
 * recently created screen to page 1, so they depend on onCreate having run.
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

public class Tab1 extends FragmentActivity {

	/**
	 * Static so that the static setters can reach it; it holds the pager of the last Tab1 created
	 * and stays null until onCreate runs.
	 */
	static ViewPager pager;
	 static PagerSlidingTabStrip tabs;
	static TabAdapter adp;

	PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		getWindow().requestFeature(
				android.view.Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.freeapps);


		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		// The action bar title view belongs to the platform, so its id is looked up by name at
		// runtime.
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
		 // Only positions 0 to 3 have a case, so selecting position 4 sends no event.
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
	}

	
	/**
	 * Both setPager and setAll select page 1, the "all" tab, on the shared static pager.
	 */
	static void setPager(){
		pager.setCurrentItem(1);
	}
	
	static void setAll(){
		pager.setCurrentItem(1);
	}
	public class TabAdapter extends FragmentPagerAdapter {

		final int PAGE_COUNT = 5;

		/**
		 * Built when the adapter is constructed, from the enclosing activity's resources; index i
		 * is the title of the page getItem makes for position i.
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

			// FragmentPagerAdapter calls this only when no fragment for the position is stored
			// yet, so the event and the Savedata.in reset happen when a page is first created, not
			// on every visit. A position outside 0 to 4 returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				Splash.traceAnalytics("categoria", "filtros");
				fragment = new Free_Filter1();
				
				break;
			case 1:
				Splash.traceAnalytics("categoria", "todas");
				Savedata.in=0;
				fragment = new Free_All1();
				break;
				
			case 2:
				Splash.traceAnalytics("categoria", "destacadas");
				Savedata.in=0;
				fragment = new Free_Featured1();
				break;
				
			case 3: 
				Splash.traceAnalytics("categoria", "gratis");
				Savedata.in=0;
				fragment = new Free_Free1();
				break;
				
			case 4:
				Splash.traceAnalytics("categoria", "novedades");
				Savedata.in=0;
				fragment = new Free_New1();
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
		// Up navigation closes this activity; the call still falls through to the superclass for
		// its return value.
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
