/*
 * Shows three text pages from string resources in a pager linked to a circle page indicator. The
 * start button saves secondTime as yes, opens MainActivity and closes this screen.
 */
package com.garlaren.appsdrop.pager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * First-run introduction that Splash opens: a few pages with a page indicator, and a button that
 * marks the introduction as seen and opens MainActivity.
 */
public class Indicator extends Activity implements View.OnClickListener {

	/**
	 * Page count and order come from this array, so adding an entry adds a page.
	 */
	private static final int[] PAGES = { R.string.intro1, R.string.intro2, R.string.intro3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.indicator);

		ViewPager pager = (ViewPager) findViewById(R.id.intropager);
		pager.setAdapter(new IntroAdapter());
		((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
		findViewById(R.id.btnStart).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Constant.saveSharedData(Indicator.this, "secondTime", "yes");
		startActivity(new Intent(Indicator.this, MainActivity.class));
		// Finishing removes the introduction from the back stack, so Back from MainActivity does
		// not return to it.
		finish();
	}

	class IntroAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a plain TextView built in code and added to the container; the view
			// itself is returned as the key that isViewFromObject compares against.
			TextView page = new TextView(Indicator.this);
			page.setText(PAGES[position]);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(22);
			page.setTextColor(Color.WHITE);
			page.setPadding(40, 40, 40, 40);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a page the pager no longer keeps near the current one.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
