/*
 * Presents the five category tabs with the Free_*3 fragments in a pager under a tinted action bar.
 * onCreate styles the bar, attaches TabAdapter, and registers the analytics listener before
 * binding the strip to the pager. Selecting a page logs an event with Savedata.CatName. Creating
 * any page other than the filter resets Savedata.in to 0. setPager and setAll move the last
 * created screen to page 1 through the static pager.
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

public class Tab3 extends FragmentActivity {

	 /**
	  * Static reference filled by onCreate; the static setters read it, so it must not be null
	  * when they run.
	  */
	 static ViewPager pager;
	 static PagerSlidingTabStrip tabs;
	static TabAdapter adp;

	PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android only accepts window features before content is set, hence this comes before
		// setContentView.
		getWindow().requestFeature(
				android.view.Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.freeapps);


		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		// The title view's id is internal to the platform and is found by its name at runtime
		// before it is tinted white.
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

		// Positions 0 to 3 each send one event; position 4 falls through the switch silently.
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
		
		// Here the listener is set on the strip before setViewPager binds it, the reverse of
		// Tab1's order.
		tabs.setOnPageChangeListener(ViewPagerListener);
		tabs.setViewPager(pager);

	}

	
	/**
	 * setPager and setAll do the same thing: they select page 1, the "all" tab.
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
		 * Resolved when the adapter is built, from the outer activity's resources; the array index
		 * equals the page position.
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

			// FragmentPagerAdapter asks for a position only when no fragment is kept for it, so
			// the logging and the Savedata.in reset happen at first creation. Positions beyond 4
			// give null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				Splash.traceAnalytics("categoria", "filtros");
				fragment = new Free_Filter3();
				
				break;
				
			case 1:
				Splash.traceAnalytics("categoria", "todas");
				Savedata.in=0;
				fragment = new Free_All3();
				break;
				
			case 2:
				Splash.traceAnalytics("categoria", "destacadas");
				Savedata.in=0;
				fragment = new Free_Featured3();
				break;
				
			case 3: 
				Splash.traceAnalytics("categoria", "gratis");
				Savedata.in=0;
				fragment = new Free_Free3();
				break;
				
			case 4:
				Splash.traceAnalytics("categoria", "novedades");
				Savedata.in=0;
				fragment = new Free_New3();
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
		// Pressing home finishes the activity; the superclass result is still returned.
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
