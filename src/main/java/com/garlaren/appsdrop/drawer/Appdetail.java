/*
 * Shows one app's store details. onResume reads the app id from the top of the Savedata.backId
 * list, picks Spanish or English from the device locale and, when online and the lock preference
 * is N, starts getAppInfo. That task fetches info.json, keeps the fields in this activity and in
 * Savedata, and on success fills the header views and a three-tab pager whose tab switches are
 * reported to analytics. Back navigation pops the id from backId, and onDestroy cancels the task,
 * unregisters the screen receiver and resets lock to N.
 */
package com.garlaren.appsdrop.drawer;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.NonSwipeableViewPager;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.constant.Util;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Appdetail extends FragmentActivity implements View.OnClickListener {

	/**
	 * Filled only by a successful getAppInfo run and read afterwards by onPostExecute, the share
	 * action and onClick.
	 */
	private String error, valid, name, cat, lang, rate, img, storeurl, rater,
			shareBody;

	private TextView AppName, AppCat, AppLang, AppRate;
	private Button AppStore;
	private ImageView AppIcon;
	private BroadcastReceiver mReceiver;
	private LinearLayout ll;
	private RatingBar Rating;
	private NonSwipeableViewPager pager;
	private PagerSlidingTabStrip tabs;
	/**
	 * Kept so onDestroy can cancel a fetch still running.
	 */
	private AsyncTask<Void, Void, Void> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, which otherwise
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.appdesc);

		// Registered here and unregistered in onDestroy; the two must stay paired or the activity
		// leaks the receiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);

		// Looks up the platform's action bar title view by resource name; it may not exist, hence
		// the null check.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);
		
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);   
        
        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(0x16, 0xa0, 0x85));
        getActionBar().setBackgroundDrawable(colorDrawable);
        getActionBar().setTitle(Savedata.AppName);

		initComp();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("$$$$$$", "In Method: onDestroy()");
		// cancel(true) interrupts the background thread, and a cancelled task skips onPostExecute.
		if (task != null)
			task.cancel(true);
		if (mReceiver != null) {
			// Resetting lock to N lets the next onResume of this screen fetch again, since
			// onResume only fetches while lock reads N.
			Constant.saveSharedData(this, "lock", "N");

			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

	}

	private void initComp() {
		ll = (LinearLayout) findViewById(R.id.lldesc);
		AppName = (TextView) findViewById(R.id.infoappname);
		AppCat = (TextView) findViewById(R.id.infoappcat);
		AppLang = (TextView) findViewById(R.id.infoapplang);
		AppRate = (TextView) findViewById(R.id.infoapprateavg);
		AppStore = (Button) findViewById(R.id.infoappstore);
		AppStore.setOnClickListener(this);
		Rating = (RatingBar) findViewById(R.id.infoapprate);
		AppIcon = (ImageView) findViewById(R.id.infoappicon);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (NonSwipeableViewPager) findViewById(R.id.pager);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.appdesc);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.share, menu);

		return true;
	}

	@Override
	protected void onResume() {
		Savedata.in = 1;
		// The current app's id is the last entry of backId, so the list must be non-empty here;
		// goBack removes that same entry.
		Savedata.App_id = Integer.parseInt(""
				+ Savedata.backId.get((Savedata.backId.size() - 1)).toString());
		Log.e("back id",
				""
						+ Savedata.backId.get((Savedata.backId.size() - 1))
								.toString());
		Locale current = getResources().getConfiguration().locale;
		Log.e("Locale", current.toString());
		// Takes the first two characters of the locale string, e.g. es_ES gives es; every other
		// language falls back to en, which becomes part of the request URL.
		String lan = ("" + current).substring(0, 2);
		if ((lan.equalsIgnoreCase("es"))) {
			Savedata.lang = "es";
		} else {
			Savedata.lang = "en";
		}
		Log.e("Locale", ""+lan);

		if (Constant.isConnected(Appdetail.this)) {

			// A missing lock key counts as N; any other stored value skips the fetch and leaves
			// the screen as it was.
			if (Constant.getSharedData(Appdetail.this, "lock", "N")
					.equalsIgnoreCase("N")) {
				task = new getAppInfo().execute();
			}
		} else {
			new AlertDialogManager().showAlertDialog(Appdetail.this, getResources().getString(R.string.alert_nointernet1),
					 getResources().getString(R.string.alert_nointernet2));
		}
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
case R.id.action_share:
	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
    
        sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody );
        startActivity(Intent.createChooser(sharingIntent,"Share using"));
			
			break;

		default:
			break;
		}

		// Returns the superclass result even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	public class getAppInfo extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {

			// The HUD is cancelable but its cancel listener is empty, so dismissing it leaves the
			// request running.
			mProgressHUD = ProgressHUD.show(Appdetail.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Defaults set before the request, so they stay in Savedata when the response fails.
			Savedata.Avg = "1";
			Savedata.AppPrice = getResources().getString(R.string.free);
			// For example, with lang en, Store value S and app id 42 this is BaseUrl followed by
			// en/S/software/42/info.json; an unset Store preference leaves that segment empty.
			String AppInfo = Constant.BaseUrl+ Savedata.lang+"/"
					+ Constant.getSharedData(Appdetail.this, "Store", "")
					+ "/software/" + Savedata.App_id + "/info.json";

			// Rotation is held at the current orientation for the duration of the blocking request
			// and released right after it returns.
			Util.disableRotation(Appdetail.this);
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// The API key travels as the key parameter of the GET request.
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(AppInfo, "GET", pair);
			Util.enableRotation(Appdetail.this);
			// The raw response, success or not, is published before parsing.
			Savedata.detailObj = jo;

			// A null response makes getString throw, and any exception here sets valid and error
			// to the no-internet strings, which onPostExecute then shows as the alert title and
			// message.
			try {
				valid = jo.getString(Key.Valid);

				if (valid.equalsIgnoreCase(Key.Sucess)) {
					JSONObject jb = jo.getJSONObject(Key.Response);

					name = jb.getString(Key.Title);
					cat = jb.getString(Key.Cat);
					lang = jb.getString("lang");
					rate = jb.getString(Key.Rating);
					img = jb.getString(Key.Icon);
					storeurl = jb.getString(Key.Url);
					rater = jb.getString(Key.nRating);
					shareBody = jb.getString("txtShare");
					Savedata.Avg = rate;
					Savedata.r1 = jb.getString("ratingBreakDown1");
					Savedata.r2 = jb.getString("ratingBreakDown2");
					Savedata.r3 = jb.getString("ratingBreakDown3");
					Savedata.r4 = jb.getString("ratingBreakDown4");
					Savedata.r5 = jb.getString("ratingBreakDown5");

					// Prices 0.00 and 0 display as the free label; any other text, such as 1.99,
					// is shown as given.
					if (!jb.getString("price").equalsIgnoreCase("0.00")
							&& !jb.getString("price").equalsIgnoreCase("0")) {
						Savedata.AppPrice = jb.getString("price");
					} else {
						Savedata.AppPrice = getResources().getString(R.string.free);
					}

				} else {
					error = jo.getString(Key.Error);

				}
			} catch (Exception e) {
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();

			// valid is always set by doInBackground, either from the response or from the catch
			// block.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				ll.setVisibility(View.VISIBLE);
				AppName.setText("" + name);
				AppCat.setText("" + cat);
				AppLang.setText("" + lang);
				// "-1" raters means the store has no rating for this app
				if (rater.equalsIgnoreCase("-1")) {
					AppRate.setVisibility(View.GONE);
					Rating.setVisibility(View.GONE);
				} else {
				AppRate.setText("(" + rater + ")");	
				// rate must parse as a float; a non-numeric value throws NumberFormatException
				// here on the main thread.
				Rating.setRating(Float.parseFloat(rate));
				}
				
				ImageLoader imageLoader = ImageLoader.getInstance();

				// The launcher icon stands in while loading, for an empty URL and on failure;
				// corners are rounded with radius 15 and images are cached on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(15))
						.showStubImage(R.drawable.ic_launcher)
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheOnDisc().build();

				imageLoader.displayImage(img, AppIcon, options);

				AppStore.setText("" + Savedata.AppPrice);
				// The pager gets its adapter only after a successful fetch, so tab fragments are
				// created once the Savedata values above are set.
				pager.setAdapter(new AppDetailAdapter(
						getSupportFragmentManager()));
				tabs.setViewPager(pager);
				// Reports each tab switch to analytics with the app name; the first tab is
				// reported separately below because onPageSelected does not fire for the initial
				// page.
				ViewPager.SimpleOnPageChangeListener ViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
			        @Override
			        public void onPageSelected(int position) {
			            super.onPageSelected(position);
			            switch (position) {
			            case 0:
			            	Splash.traceAnalytics("Programas-info:"+name);
			                break;
			            case 1:
			            	Splash.traceAnalytics("Programas-opiniones:"+name);
			                break;
			            case 2:
			            	Splash.traceAnalytics("Programas-relacionados:"+name);
			                break;
			            }
			        }

			    };

			
			tabs.setOnPageChangeListener(ViewPagerListener);
			 Splash.traceAnalytics("Programas-info:"+name);
			} else {
				// On failure the alert title is valid and the message is error: either the
				// server's code and error text or the two no-internet strings.
				new AlertDialogManager().showAlertDialog(Appdetail.this, valid,
						error);
			}
			super.onPostExecute(result);
		}

	}

	public class AppDetailAdapter extends FragmentPagerAdapter {

		final int PAGE_COUNT = 3;

		/**
		 * Tab titles padded with spaces, read from the outer activity's resources when the adapter
		 * is built; getPageTitle expects a position from 0 to 2.
		 */
		private String titles[] = new String[] {
				"   " + getResources().getString(R.string.detail) + "   ",
				"    " + getResources().getString(R.string.review) + "    ",
				"   " + getResources().getString(R.string.related) + "   " };

		public AppDetailAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when a page's fragment does not yet exist,
			// so the analytics events for the review and related tabs fire on first creation, not
			// on every visit.
			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = new Tab_detail();
				break;
			case 1:
				Splash.traceAnalytics("info", "verOpiniones", name);
				fragment = new Tab_review();
				break;
			case 2:
				Splash.traceAnalytics("info", "verRelacionados", name);
				fragment = new Tab_related();
				break;

			default:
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

	public void goBack() {
		// Pops the id onResume read, so the previous screen's id is on top of backId again; an
		// empty list throws here.
		Savedata.backId.remove(Savedata.backId.size() - 1);
		finish();

	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		
		// An empty store URL shows a no-link alert instead of opening a VIEW intent for it.
		if (!storeurl.isEmpty()) {
			Uri uri = Uri.parse(storeurl);
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			Splash.traceAnalytics("info", "descarga", cat);

		startActivity(myAppLinkToMarket);
		} else {
			new AlertDialogManager().showAlertDialog(Appdetail.this, "", getResources().getString(R.string.msg_nolink));
		}
		
	}

}
