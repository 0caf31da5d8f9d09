/*
 * Hosts the featured-apps section as five swipeable tabs (filter, all, featured, free, new) shown
 * through a PagerSlidingTabStrip. onCreateView builds the pager, links it to the strip and adds a
 * listener that reports tab selections. It then jumps to the featured tab. pager and tabs are
 * static so that the static setPager and setAll can switch tabs from elsewhere; they always point
 * at the most recently created view.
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
import com.viewpagerindicator.PageIndicator;

public class Featuredapps extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.freeapps, container, false);
		getActivity().getActionBar().setTitle(getResources().getString(R.string.drawer_feat_apps));

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new TabAdapter(getChildFragmentManager()));

		tabs.setViewPager(pager);

		// Positions 0–3 send a label plus Savedata.CatName to Splash.traceAnalytics; position 4
		// falls to default and sends nothing.
		ViewPager.SimpleOnPageChangeListener ViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				switch (position) {
				case 0:

					Splash.traceAnalytics("Categorias-Filtro: "
							+ Savedata.CatName);
					break;

				case 1:
					Splash.traceAnalytics("Categorias-Todas: "
							+ Savedata.CatName);
					break;

				case 2:
					Splash.traceAnalytics("Categorias-Destacadas: "
							+ Savedata.CatName);
					break;

				case 3:
					Splash.traceAnalytics("Categorias-Novedades: "
							+ Savedata.CatName);
					break;

				default:
					break;
				}

			}
		};

		// The listener is registered on the strip rather than on the pager, and before setPager
		// runs, so it is in place when the initial jump happens.
		tabs.setOnPageChangeListener(ViewPagerListener);
		setPager();
		return view;
	}

	static ViewPager pager;
	static PagerSlidingTabStrip tabs;
	PageIndicator mIndicator;

	/**
	 * Both static helpers need onCreateView to have run at least once, because pager is null until
	 * then; setPager selects index 2 (featured) and setAll index 1 (all).
	 */
	static void setPager() {
		pager.setCurrentItem(2);
	}

	static void setAll() {
		pager.setCurrentItem(1);
	}

	public class TabAdapter extends FragmentPagerAdapter {
		/**
		 * PAGE_COUNT must match the length of tabTitles, since getPageTitle indexes that array
		 * directly by position.
		 */
		final int PAGE_COUNT = 5;
		/**
		 * The titles are read from the outer fragment's resources when the adapter is built, so
		 * the fragment must be attached at that point, as it is inside onCreateView.
		 */
		private String tabTitles[] = new String[] {
				getResources().getString(R.string.filter),
				getResources().getString(R.string.all),
				getResources().getString(R.string.featured),
				getResources().getString(R.string.free),
				getResources().getString(R.string.new1) };

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		/**
		 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so
		 * these Savedata side effects run when each tab is first created, not on every visit.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			switch (position) {
			case 0:

				Splash.traceAnalytics("categoria", "filtros");

				// Tab 0 sets CatName, while tabs 1–4 reset Savedata.in to 0 before their fragment
				// is built; getCount keeps positions within 0–4, so the null default is not
				// returned.
				Savedata.CatName = getResources().getString(
						R.string.drawer_feat_apps);

				fragment = new Free_Filter();
				break;
			case 1:
				Splash.traceAnalytics("categoria", "todas");

				Savedata.in = 0;

				fragment = new Free_All();
				break;
			case 2:

				Splash.traceAnalytics("categoria", "destacadas");

				Savedata.in = 0;

				fragment = new Free_Featured();
				break;
			case 3:

				Splash.traceAnalytics("categoria", "gratis");

				Savedata.in = 0;

				fragment = new Free_Free();
				break;
			case 4:

				Splash.traceAnalytics("categoria", "novedades");

				Savedata.in = 0;

				fragment = new Free_New();
				break;

			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}
}
