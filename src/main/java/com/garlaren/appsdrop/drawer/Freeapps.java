/*
 * Hosts five free-app tabs in a ViewPager tied to a PagerSlidingTabStrip, and opens on index 3.
 * TabAdapter creates the filter, all, featured, free and new fragments by position. The pager and
 * tabs are static, so the static setPager and setAll can switch tabs from elsewhere once
 * onCreateView has run.
 */
package com.garlaren.appsdrop.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;

public class Freeapps extends Fragment {
    /**
     * The static views always hold those of the most recently created instance.
     */
    static PagerSlidingTabStrip tabs;
    static ViewPager pager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.freeapps, container, false);
    	getActivity().getActionBar()
		.setTitle(getResources().getString(R.string.drawer_free_app));
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new TabAdapter(getChildFragmentManager()));
        tabs.setViewPager(pager);
        setPager();
        return view;
    }
 
    /**
     * Needs pager to be set by onCreateView first. Index 3 is the tab titled by R.string.free.
     */
    static void setPager()
    {
    	pager.setCurrentItem(3);	
    }
    static void setAll()
    {
    	// Index 1 is the tab titled by R.string.all.
    	pager.setCurrentItem(1);	
    }
    public class TabAdapter extends FragmentPagerAdapter {
    	/**
    	 * Must match the length of titles, because getPageTitle indexes that array by position.
    	 */
    	final int PAGE_COUNT = 5;
        private String titles[];
        public TabAdapter(FragmentManager fm) {
            super(fm);
            titles = new String[] {getResources().getString(R.string.filter),getResources().getString(R.string.all), getResources().getString(R.string.featured), getResources().getString(R.string.free), getResources().getString(R.string.new1)};
            
        }
 
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
 
        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for a position. The
         * analytics call and Savedata writes therefore run when a tab is first created, not on
         * every swipe.
         */
        @Override
		public Fragment getItem(int position) {
        	
            
			Fragment fragmenttab = null;
			switch (position) {
			
			case 0:
				Splash.traceAnalytics("categoria", "filtros");
				// The filter tab sets the category name instead of resetting Savedata.in.
				Savedata.CatName = getResources().getString(R.string.drawer_free_app);
				fragmenttab = new Free_Filter();
			
				break;
			
			case 1:
				Splash.traceAnalytics("categoria", "todas");
				// Tabs 1 to 4 reset Savedata.in to 0 before their fragment is created.
				Savedata.in = 0;
				fragmenttab = new Free_All();
				break; 
			case 2:
				Splash.traceAnalytics("categoria", "destacadas");
				Savedata.in = 0;
				fragmenttab = new Free_Featured();
				break; 
			case 3:
				Splash.traceAnalytics("categoria", "gratis");
				Savedata.in = 0;
				fragmenttab = new Free_Free();
				break; 
			case 4:
				Splash.traceAnalytics("categoria", "novedades");
				Savedata.in = 0;
				fragmenttab = new Free_New();
				break; 
				
			}

			// Null for positions outside 0 to 4, which getCount keeps from being requested.
			return fragmenttab;
		}
        @Override
		public CharSequence getPageTitle(int position) {
			
			return titles[position];
		}
    }
    
}
