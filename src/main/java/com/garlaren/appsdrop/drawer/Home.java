/*
 * Builds the store's home screen: a search box, an app-of-the-day card and four horizontal rows
 * (latest apps, latest games, top free and featured). When Constant.isConnected reports a
 * connection, onCreateView starts one background task for each part. Each task builds a URL from
 * Constant.BaseUrl, Savedata.lang and the stored "Store" value, parses the JSON reply off the main
 * thread, and then shows or hides its part of the layout in onPostExecute. Navigation passes data
 * through static Savedata fields (ids, name, price, from1, isGame, Category_id, backId) rather
 * than Intent extras, so every click handler sets those fields before it starts the next activity.
 * onDestroy cancels whichever tasks were created.
 */
package com.garlaren.appsdrop.drawer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Search;
import com.garlaren.appsdrop.Splash;
import com.garlaren.appsdrop.adapter.LatestAppAdapter;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.ClearableEditText;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the four "more" buttons, the app-of-day card and
 * its button, and the category bar; onClick tells them apart by comparing view references.
 */
public class Home extends Fragment implements View.OnClickListener {
	private TextView tvappname, tvappcat;
	private Button appSubmit, btnLastApps, btnLastGames, btnTopFree,
			btnLastFeatures;

	private HorizontalListView lvLatestapp, lvLatestgame, lvTopfree,
			lvLatestfeatured;

	/**
	 * Title, category and icon URL of the app of the day, written by AppofDay in its background
	 * step and read back in its onPostExecute.
	 */
	String Name, Cat, Icon;

	/**
	 * Bitmap downloaded from the app-of-day icon URL during the background step.
	 */
	Bitmap bmp;

	/**
	 * Each row container is made visible by its task only when that row returned at least one
	 * item; appday and app are hidden when the app of the day does not load.
	 */
	RelativeLayout latestAppsLayout, latestGamesLayout, topFreeLayout,
			latestFeaturedLayout, appday, rl, app;
	ScrollView scroll;
	LinearLayout llhome;
	/**
	 * Task references are kept so onDestroy can cancel them; they stay null when the view was
	 * created offline.
	 */
	AppofDay ad;
	LatestApps l;
	LatestFeatured lf;
	LatestGames lg;
	TopFree tf;

	/**
	 * Url value read from the app-of-day reply.
	 */
	String Url;

	/**
	 * Status string of the app-of-day reply; each row task declares its own valid field, which
	 * shadows this one inside that task.
	 */
	private String valid;

	private ClearableEditText edSearch;

	private ImageView appIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the keyboard closed when the screen opens, even though the search box is part of
		// the layout.
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Inflated without attaching, because the fragment manager adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.home, container, false);
		ActionBar ab = getActivity().getActionBar();
		// The title is reset to the app name each time the view is created.
		ab.setTitle(getResources().getString(R.string.app_name));
		// Views must be bound before the tasks start, since each task's onPostExecute writes to
		// these fields.
		initComp(view);
		// All five requests start only when online; offline, the task fields stay null, nothing is
		// loaded and a dialog is shown instead.
		if (Constant.isConnected(getActivity())) {
			ad = new AppofDay();
			ad.execute();
			l = new LatestApps();
			l.execute();
			lg = new LatestGames();
			lg.execute();
			tf = new TopFree();
			tf.execute();
			lf = new LatestFeatured();
			lf.execute();
		} else {
			new AlertDialogManager().showAlertDialog(getActivity(),
					getResources().getString(R.string.alert_nointernet1),
					getResources().getString(R.string.alert_nointernet2));
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Binds every view field and registers this fragment as their click listener; the four row
	 * lists get their item listeners later, once each task has data.
	 */
	private void initComp(View v) {
		llhome = (LinearLayout) v.findViewById(R.id.llhome);
		latestAppsLayout = (RelativeLayout) v.findViewById(R.id.a1);
		latestGamesLayout = (RelativeLayout) v.findViewById(R.id.a2);
		topFreeLayout = (RelativeLayout) v.findViewById(R.id.a3);
		latestFeaturedLayout = (RelativeLayout) v.findViewById(R.id.a4);
		appday = (RelativeLayout) v.findViewById(R.id.appofdayimg1);
		tvappname = (TextView) v.findViewById(R.id.appname);
		tvappcat = (TextView) v.findViewById(R.id.appCat);
		appIcon = (ImageView) v.findViewById(R.id.appofdayimg);

		rl = (RelativeLayout) v.findViewById(R.id.rlcat);
		rl.setOnClickListener(this);
		app = (RelativeLayout) v.findViewById(R.id.applay);
		app.setOnClickListener(this);

		appSubmit = (Button) v.findViewById(R.id.appofdaybtn);
		appSubmit.setOnClickListener(this);

		btnLastApps = (Button) v.findViewById(R.id.moreLastApps);
		btnLastApps.setOnClickListener(this);
		btnLastGames = (Button) v.findViewById(R.id.moreLastGames);
		btnLastGames.setOnClickListener(this);
		btnTopFree = (Button) v.findViewById(R.id.moreTopFree);
		btnTopFree.setOnClickListener(this);
		btnLastFeatures = (Button) v.findViewById(R.id.moreLastFeatures);
		btnLastFeatures.setOnClickListener(this);

		edSearch = (ClearableEditText) v.findViewById(R.id.edSearchHome);
		// The hint is two resource strings joined by a single space.
		String hint = getResources().getString(R.string.Search_on) + " "
				+ getResources().getString(R.string.Search_recommended);
		edSearch.setHint(hint);

		lvLatestapp = (HorizontalListView) v.findViewById(R.id.lvlatestapp);
		lvLatestgame = (HorizontalListView) v.findViewById(R.id.lvlatestgame);
		lvTopfree = (HorizontalListView) v.findViewById(R.id.lvtopfree);
		lvLatestfeatured = (HorizontalListView) v
				.findViewById(R.id.lvlatestfeatured);

		// Only the keyboard's search action is consumed; any other action returns false so the
		// text field handles it as usual.
		edSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}

			// Hides the keyboard, then stores the typed text in Savedata.search_keyword; the
			// Intent carries no extras, so that static field is how the keyword travels on. Search
			// opens only for non-empty text, but an empty box still overwrites the stored keyword.
			private void performSearch() {
				// Hide soft keyboard
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The search field's window token identifies which keyboard to close.
				imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
				// Assign search keyword
				Savedata.search_keyword = edSearch.getText().toString();
				// Start search intent
				if (!Savedata.search_keyword.equalsIgnoreCase("")) {
					Intent i = new Intent(getActivity(), Search.class);
					startActivity(i);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Stays null for any view not matched below, so a click on it starts nothing.
		Intent i = null;
		if (v == btnLastApps) {
			// Category_id 0 together with from1 tells the list screen it was opened from the home
			// buttons; from1 is the same value (3 to 6) that the row "more" cells use for the
			// same destinations.
			Savedata.Category_id = 0;
			Savedata.from1 = 3;
			Savedata.isGame = 0;
			// isGame 0 marks the app lists; only the games button and the games row set 1.
			i = new Intent(getActivity(), LatestApp1.class);
			Splash.traceAnalytics("Home", "ultimasApps", "boton");
		} else if (v == btnLastGames) {
			Savedata.Category_id = 0;
			Savedata.from1 = 6;
			Savedata.isGame = 1;
			i = new Intent(getActivity(), LatestGame1.class);
			Splash.traceAnalytics("Home", "ultimosJuegos", "boton");
		} else if (v == btnTopFree) {
			Savedata.Category_id = 0;
			Savedata.from1 = 4;
			Savedata.isGame = 0;
			i = new Intent(getActivity(), TopFree1.class);
			Splash.traceAnalytics("Home", "topGratis", "boton");
		} else if (v == btnLastFeatures) {
			Savedata.Category_id = 0;
			Savedata.from1 = 5;
			Savedata.isGame = 0;
			i = new Intent(getActivity(), LatestFeatured1.class);
			Splash.traceAnalytics("Home", "ultimasDestacadas", "boton");
		} else if (v == app || v == appSubmit) {
			// backId is reset to hold only the app-of-day id, as the row items do for their own
			// ids. App_id is not set here, because AppofDay already wrote it when the card loaded.
			Savedata.backId.clear();
			Savedata.backId.add("" + Savedata.AppOfDayId);
			Savedata.AppName = Savedata.AppOfDayTitle;
			i = new Intent(getActivity(), Appdetail.class);
			// The analytics label is the current date, formatted year-month-day with zero padding,
			// in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentDateandTime = sdf.format(new Date());
			Splash.traceAnalytics("Home", "appDia", currentDateandTime);

		} else if (v == rl) {
			// The category list is opened with from1 0, unlike the row buttons, which use 3 to 6.
			Savedata.from1 = 0;
			Savedata.Category_id = 0;
			i = new Intent(getActivity(), Categorylist.class);
			Splash.traceAnalytics("Home", "verCategorias");
		}
		// Only the matched branches reach startActivity.
		if (i != null) {
			startActivity(i);
		}
	}

	@Override
	public void onResume() {
		// Savedata.lang is refreshed on every resume, so requests built after a language change
		// use the new code.
		if (Constant.isConnected(getActivity())) {
			Locale current = getResources().getConfiguration().locale;
			Log.e("Locale", current.toString());
			String s = ("" + current);
			// The first two characters of the locale string are the language code: "es_ES" gives
			// "es" and so Spanish, while "fr_FR" gives "fr" and falls back to English. The string
			// must have at least two characters for substring to succeed.
			s = s.substring(0, 2);
			if (s.equalsIgnoreCase("es"))
				Savedata.lang = "es";
			else
				Savedata.lang = "en";
			Log.e("Locale", ("" + s));
		} else {
			new AlertDialogManager().showAlertDialog(getActivity(),
					getResources().getString(R.string.alert_nointernet1),
					getResources().getString(R.string.alert_nointernet2));
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Tasks are only created when the device was online in onCreateView. A cancelled task
		// never runs onPostExecute, so the app-of-day progress display is closed here.
		if (ad != null) {
			// cancel(true) also interrupts the background thread if it is in the middle of a
			// request.
			ad.cancel(true);
			ad.mProgressHUD.dismiss();
		}
		// Row tasks show no progress display, so cancelling is all they need.
		if (l != null)
			l.cancel(true);
		if (lg != null)
			lg.cancel(true);
		if (tf != null)
			tf.cancel(true);
		if (lf != null)
			lf.cancel(true);

		super.onDestroy();
	}

	// Load app of the day
	class AppofDay extends AsyncTask<Void, Void, Void> {
		/**
		 * Progress display shown while the app of the day loads; both onPostExecute and onDestroy
		 * dismiss it.
		 */
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;

		/**
		 * The cancel listener passed to the progress display does nothing, so dismissing it by
		 * cancel does not stop the task.
		 */
		@Override
		protected void onPreExecute() {
			// Show Progress
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The price starts as the free label, so a missing or invalid reply still leaves a
			// value in Savedata.AppPrice.
			Savedata.AppPrice = getResources().getString(R.string.free);
			// With lang "en" and store "s", the URL is BaseUrl followed by
			// "en/s/software/appday.json". The key goes as a GET parameter here, while the row
			// tasks append it to the path and POST their parameters.
			String AppOfDay = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/software/appday.json";
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			// Create Appday json object
			JSONObject jo = jp.makeHttpRequest(AppOfDay, "GET", pair);
			// A null reply leaves valid as it was, which is null on a fresh fragment, so
			// onPostExecute hides the card.
			if (jo != null) {
				try {
					// Get appday Valid
					valid = jo.getString(Key.Valid);
					// Check valid
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						// Get app day object
						JSONObject jo1 = jo.getJSONObject("response");

						if (jo1 != null) {
							// App_id is written here already, so the card's click handler only
							// needs to fill backId and AppName.
							Savedata.App_id = jo1.getInt("id");
							// The same id is also kept as text for backId in onClick.
							Savedata.AppOfDayId = "" + jo1.getInt("id");
							Name = jo1.getString(Key.Title);
							Cat = jo1.getString(Key.Cat);
							Icon = jo1.getString(Key.Icon);
							bmp = Constant.getBitmapFromURL(Icon);
							Url = jo1.getString(Key.Url);
							Savedata.AppOfDayTitle = Name;
							// Check app price
							if (jo1.getString("price").equalsIgnoreCase("0.00")
									|| jo1.getString("price").equalsIgnoreCase(
											"0"))
								Savedata.AppPrice = getResources().getString(
										R.string.free);
							else
								Savedata.AppPrice = jo1.getString("price");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that fails part-way counts as none, so the card is hidden.
					valid = null;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread; llhome becomes visible whichever way the reply went.
			mProgressHUD.dismiss();
			llhome.setVisibility(View.VISIBLE);
			// valid is null when there was no reply or the JSON failed part-way; any status other
			// than Key.Sucess also takes the hiding branch.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				// Rounded corners of radius 15, the launcher icon while loading, for an empty URI
				// and on failure, plus disk caching.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(15))
						.showStubImage(R.drawable.ic_launcher)
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheOnDisc().build();
				// Show imageloader
				appSubmit.setText(Savedata.AppPrice);
				tvappname.setText(Name);
				tvappcat.setText(Cat);
				imageLoader.displayImage(Icon, appIcon, options);
			} else {
				// On failure each part of the card is removed; app is set INVISIBLE rather than
				// GONE, so it still keeps its space in the layout.
				appSubmit.setVisibility(View.GONE);
				tvappname.setVisibility(View.GONE);
				tvappcat.setVisibility(View.GONE);
				appIcon.setVisibility(View.GONE);
				appday.setVisibility(View.GONE);
				app.setVisibility(View.INVISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	// Load last app
	class LatestApps extends AsyncTask<Void, Void, Void> {
		/**
		 * list1 holds one map per app plus a trailing map of empty strings; the click handler
		 * treats that last position as the "more" cell.
		 */
		JSONArray ja;
		String valid, error;
		ArrayList<HashMap<String, Object>> list1 = new ArrayList<HashMap<String, Object>>();

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// Requests page 1 with 9 results, so a full reply yields a list of 10 entries.
			pair.add(new BasicNameValuePair("page", "1"));
			pair.add(new BasicNameValuePair("nResults", "9"));
			pair.add(new BasicNameValuePair("filters", "&type=nogames"));
			// Create API
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/0/appsNew.json/key="
					+ Constant.Key;
			// Create apps browse json object
			JSONObject jo = jp.makeHttpRequest(Allapi, "POST", pair);
			try {
				if (jo != null) {
					// Get apps browse api valid
					valid = jo.getString(Key.Valid);
					// Check valid
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						// Get Response Json Array
						ja = jo.getJSONArray(Key.Response);
						// The loop runs one step past the array. With 9 results, i goes from 0 to
						// 9: indices 0 to 8 copy app fields and i = 9 adds the placeholder. An
						// empty array still yields the single placeholder.
						for (int i = 0; i < ja.length() + 1; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							if (i != ja.length()) {
								// Get Each JSONObject from Array
								JSONObject jo1 = ja.getJSONObject(i);
								// Get All element from JSONObject
								map.put("id", jo1.getInt("id"));
								map.put("title", jo1.getString("title"));
								map.put("cat", jo1.getString("cat"));
								map.put("price", jo1.getString("price"));
								map.put("imgIcon", jo1.getString("imgIcon"));
							} else {
								// The placeholder has the same keys as a real entry, all empty
								// strings; its id is never parsed, because the click handler
								// checks for the last position first.
								map.put("id", "");
								map.put("title", "");
								map.put("cat", "");
								map.put("price", "");
								map.put("imgIcon", "");
							}
							list1.add(map);
						}
					} else {
						// On a non-success status the error text is stored, ja stays null and the
						// row stays hidden; a reply without a Key.Error field makes getString
						// throw, and the catch below runs.
						error = jo.getString(Key.Error);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that fails part-way counts as none, so the row stays hidden.
				ja = null;
				valid = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The row becomes visible only when the reply held at least one app, but the adapter
			// is set for any success status, even with an empty array.
			if (ja != null)
				if (ja.length() > 0)
					latestAppsLayout.setVisibility(View.VISIBLE);
			// Check valid
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				// Set adapter
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(),
						list1);
				lvLatestapp.setAdapter(adp);
				lvLatestapp
						.setOnItemClickListener(new OnItemClickListener() {

							// Position list1.size() - 1 is the placeholder and opens the full list
							// with the same Savedata values as the "more" button; any other
							// position opens Appdetail for that app. With 10 entries, position 9
							// is "more" and positions 0 to 8 are apps.
							@SuppressLint("ShowToast")
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// For more button
								if (arg2 == list1.size() - 1) {
									Splash.traceAnalytics("Home",
											"ultimasApps", "app");
									Savedata.from1 = 3;
									Savedata.isGame = 0;
									Savedata.Category_id = 0;
									Intent i = new Intent(getActivity(),
											LatestApp1.class);
									startActivity(i);
								} else {
									// Click on list item
									Savedata.backId.clear();
									// backId is cleared first so it holds only the chosen id.
									Savedata.backId.add(list1.get(arg2)
											.get("id").toString());
									Savedata.App_id = Integer.parseInt(list1
											.get(arg2).get("id").toString());
									Savedata.AppName = list1.get(arg2)
											.get("title").toString();
									// The raw price string is passed on, such as "0.00", unlike
									// the app of the day, whose zero prices become the free label.
									Savedata.AppPrice = list1.get(arg2)
											.get("price").toString();
									Intent i = new Intent(getActivity(),
											Appdetail.class);
									startActivity(i);
								}
							}
						});
			}
			super.onPostExecute(result);
		}
	}

	// LatestFeatured
	class LatestFeatured extends AsyncTask<Void, Void, Void> {
		/**
		 * Featured row: same flow as LatestApps, but it calls the popular endpoint with the
		 * recommended filter, and list4 gets the same trailing placeholder.
		 */
		JSONArray ja;
		String valid, error;
		ArrayList<HashMap<String, Object>> list4 = new ArrayList<HashMap<String, Object>>();

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
			pair.add(new BasicNameValuePair("nResults", "9"));
			// Asks for recommended items of every type.
			pair.add(new BasicNameValuePair("filters",
					"&appsType=recommended&type=all"));
			// Create API
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/0/popular.json/key="
					+ Constant.Key;
			// Create latest featured json object
			JSONObject jo = jp.makeHttpRequest(Allapi, "POST", pair);
			try {
				if (jo != null) {
					// Get latest featured valid
					valid = jo.getString(Key.Valid);
					// Check valid
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						// Get Response Json Array
						ja = jo.getJSONArray(Key.Response);
						// With n results, list4 ends with n + 1 entries, the last being the empty
						// placeholder.
						for (int i = 0; i < ja.length() + 1; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							if (i != ja.length()) {
								// Get Each JSONObject from Array
								JSONObject jo1 = ja.getJSONObject(i);
								// Get All element from JSONObject
								map.put("id", jo1.getInt("id"));
								map.put("title", jo1.getString("title"));
								map.put("cat", jo1.getString("cat"));
								map.put("price", jo1.getString("price"));
								map.put("imgIcon", jo1.getString("imgIcon"));
							} else {
								map.put("id", "");
								map.put("title", "");
								map.put("cat", "");
								map.put("price", "");
								map.put("imgIcon", "");
							}
							list4.add(map);
						}
					} else {
						// A non-success status stores the error text and leaves ja null, so the
						// row stays hidden.
						error = jo.getString(Key.Error);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that fails part-way counts as none, so the row stays hidden.
				ja = null;
				valid = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Same visibility rule as the latest apps row: shown only for a non-empty array.
			if (ja != null && ja.length() > 0)
				latestFeaturedLayout.setVisibility(View.VISIBLE);
			// Check valid
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				// Set adapter
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(),
						list4);
				lvLatestfeatured.setAdapter(adp);

				lvLatestfeatured
						.setOnItemClickListener(new OnItemClickListener() {

							// Position list4.size() - 1 opens LatestFeatured1 with from1 5, the
							// same as the home button; other positions open Appdetail.
							@SuppressLint("ShowToast")
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								if (arg2 == list4.size() - 1) {
									Splash.traceAnalytics("Home",
											"ultimasDestacadas", "app");
									Savedata.from1 = 5;
									Savedata.isGame = 0;
									Savedata.Category_id = 0;
									Intent i = new Intent(getActivity(),
											LatestFeatured1.class);
									startActivity(i);
								} else {
									// Click on list item
									Savedata.backId.clear();
									Savedata.backId.add(list4.get(arg2)
											.get("id").toString());
									Savedata.App_id = Integer.parseInt(list4
											.get(arg2).get("id").toString());
									Savedata.AppName = list4.get(arg2)
											.get("title").toString();
									Savedata.AppPrice = list4.get(arg2)
											.get("price").toString();
									Intent i = new Intent(getActivity(),
											Appdetail.class);
									startActivity(i);
								}
							}
						});
			}
			super.onPostExecute(result);
		}
	}

	// Latest games
	class LatestGames extends AsyncTask<Void, Void, Void> {
		/**
		 * Games row: same endpoint as LatestApps with type=games, and its "more" cell sets isGame
		 * to 1.
		 */
		JSONArray ja;
		String valid, error;
		ArrayList<HashMap<String, Object>> list2 = new ArrayList<HashMap<String, Object>>();

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
			pair.add(new BasicNameValuePair("nResults", "9"));
			pair.add(new BasicNameValuePair("filters", "&type=games"));
			// Create API
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/0/appsNew.json/key=" + Constant.Key;
			// Create latest games json object
			JSONObject jo = jp.makeHttpRequest(Allapi, "POST", pair);
			try {
				if (jo != null) {
					// Get latest games valid
					valid = jo.getString(Key.Valid);
					// Check valid
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						// Get Response Json Array
						ja = jo.getJSONArray(Key.Response);
						// n games give n + 1 entries in list2, the last being the placeholder.
						for (int i = 0; i < ja.length() + 1; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							if (i != ja.length()) {
								// Get Each JSONObject from Array
								JSONObject jo1 = ja.getJSONObject(i);
								// Get All element from JSONObject
								map.put("id", jo1.getInt("id"));
								map.put("title", jo1.getString("title"));
								map.put("cat", jo1.getString("cat"));
								map.put("price", jo1.getString("price"));
								map.put("imgIcon", jo1.getString("imgIcon"));
							} else {
								map.put("id", "");
								map.put("title", "");
								map.put("cat", "");
								map.put("price", "");
								map.put("imgIcon", "");
							}
							list2.add(map);
						}
					} else {
						error = jo.getString(Key.Error);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that fails part-way counts as none, so the row stays hidden.
				ja = null;
				valid = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The games row is shown only when at least one game came back.
			if (ja != null && ja.length() > 0)
				latestGamesLayout.setVisibility(View.VISIBLE);
			// Check valid
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				// Set adapter
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(),
						list2);
				lvLatestgame.setAdapter(adp);

				lvLatestgame.setOnItemClickListener(new OnItemClickListener() {

					// The placeholder position opens LatestGame1 with from1 6 and isGame 1, the
					// same values as the games button; other positions open Appdetail.
					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (arg2 == list2.size() - 1) {
							Splash.traceAnalytics("Home", "ultimosJuegos",
									"app");
							Savedata.isGame = 1;
							Savedata.from1 = 6;
							Savedata.Category_id = 0;
							Intent i = new Intent(getActivity(),
									LatestGame1.class);
							startActivity(i);
						} else {
							// Click on list item
							Savedata.backId.clear();
							Savedata.backId
									.add(list2.get(arg2).get("id").toString());
							Savedata.App_id = Integer.parseInt(list2
									.get(arg2).get("id").toString());
							Savedata.AppName = list2.get(arg2).get("title")
									.toString();
							Savedata.AppPrice = list2.get(arg2).get("price")
									.toString();
							Intent i = new Intent(getActivity(),
									Appdetail.class);
							startActivity(i);
						}
					}
				});
			}
			super.onPostExecute(result);
		}
	}

	// Top Free
	class TopFree extends AsyncTask<Void, Void, Void> {
		/**
		 * Top free row: the popular endpoint filtered to free items of every type, built the same
		 * way as the other rows.
		 */
		JSONArray ja;
		String valid, error;
		ArrayList<HashMap<String, Object>> list3 = new ArrayList<HashMap<String, Object>>();

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
			pair.add(new BasicNameValuePair("nResults", "9"));
			pair.add(new BasicNameValuePair("filters", "&price=free&type=all"));
			// Create API
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/0/popular.json/key=" + Constant.Key;
			// Create top free json object
			JSONObject jo = jp.makeHttpRequest(Allapi, "POST", pair);
				try {
					if (jo != null) {
						// Get top free valid
						valid = jo.getString(Key.Valid);
						// Check valid
						if (valid.equalsIgnoreCase(Key.Sucess)) {
							// Get Response Json Array
							ja = jo.getJSONArray(Key.Response);
							// n results give n + 1 entries in list3, with the empty placeholder
							// last.
							for (int i = 0; i < ja.length() + 1; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								if (i != ja.length()) {
									// Get Each JSONObject from Array
									JSONObject jo1 = ja.getJSONObject(i);
									// Get All element from JSONObject
									map.put("id", jo1.getInt("id"));
									map.put("title", jo1.getString("title"));
									map.put("cat", jo1.getString("cat"));
									map.put("price", jo1.getString("price"));
									map.put("imgIcon", jo1.getString("imgIcon"));
								} else {
									map.put("id", "");
									map.put("title", "");
									map.put("cat", "");
									map.put("price", "");
									map.put("imgIcon", "");
								}
								list3.add(map);
							}
						} else {
							error = jo.getString(Key.Error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that fails part-way counts as none, so the row stays hidden.
					ja = null;
					valid = null;
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Shown only for a non-empty array, as with the other rows.
			if (ja != null && ja.length() > 0)
				topFreeLayout.setVisibility(View.VISIBLE);
			// Check valid
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				// Set adapter
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(),
						list3);
				lvTopfree.setAdapter(adp);
				lvTopfree.setOnItemClickListener(new OnItemClickListener() {

					// The "more" cell sends the "topDescargas" event, while the home button for
					// the same list sends "topGratis"; both set from1 4 and open TopFree1.
					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (arg2 == list3.size() - 1) {
							Splash.traceAnalytics("Home", "topDescargas",
									"app");
							Savedata.from1 = 4;
							Savedata.isGame = 0;
							Savedata.Category_id = 0;
							Intent i = new Intent(getActivity(),
									TopFree1.class);
							startActivity(i);
						} else {
							// Click on list item
							Savedata.backId.clear();
							Savedata.backId.add(list3.get(arg2).get("id")
									.toString());
							Savedata.App_id = Integer.parseInt(list3
									.get(arg2).get("id").toString());
							Savedata.AppName = list3.get(arg2).get("title")
									.toString();
							Savedata.AppPrice = list3.get(arg2).get("price")
									.toString();
							Intent i = new Intent(getActivity(),
									Appdetail.class);
							startActivity(i);
						}
					}
				});
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Checks the mobile and wifi networks only; the result is true if either is connected. Both
	 * getNetworkInfo calls must return non-null or getState throws.
	 */
	public final boolean isInternetOn() {
		boolean result = false;
		ConnectivityManager connec = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only a connected mobile or wifi network gives true. If neither is connected but one is
		// disconnected, result is set to false again, and any other mix of states, such as
		// connecting, also returns false.
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			result = true;
		} else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
			result = false;

		}
		return result;
	}
}
