/*
 * The top-free sibling of LatestApp1: the same five-tab host, with its own title, opening on the
 * Free tab. setAll is LatestApp1's, acting on the pager stored last.
 */
package com.garlaren.appsdrop.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;

public class TopFree1 extends LatestApp1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getResources().getString(R.string.home_top_gratis));
		pager.setAdapter(new TopFreeAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setPager();
	}

	public class TopFreeAdapter extends TabAdapter {

		public TopFreeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment tab = super.getItem(position);
			// The filter tab takes this screen's title as its category name.
			if (position == 0) {
				Savedata.CatName = getResources().getString(R.string.home_top_gratis);
			}
			return tab;
		}
	}

	/**
	 * Selects index 3, the tab titled by R.string.free, as the start tab.
	 */
	static void setPager() {

		pager.setCurrentItem(3);
	}
}
