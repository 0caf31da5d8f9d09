/*
 * Runs the launch screen: it sets up crash reporting and analytics, picks "es" or "en" from the
 * device locale, makes sure a store code is saved, registers or re-sends the push token, then
 * fetches the category total and opens the next screen. Control passes through chained AsyncTasks:
 * getStore (first run only) leads to RegisterBackground or RegisterBackground1, whose
 * onPostExecute calls splash(), which starts getCategory, whose timer opens MainActivity or
 * Indicator. Each server URL embeds the saved "Store" value, so the store must be saved before
 * registration and the category fetch run. State is shared through static Savedata fields, the
 * "Store" and "Push" shared values and a separate GCM preferences file.
 */
package com.garlaren.appsdrop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.pager.Indicator;
import com.garlaren.appsdrop.parser.JSONParser;
import com.garlaren.appsdrop.parser.PutParser;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

	static final String DISPLAY_MESSAGE_ACTION = "com.garlaren.appsdrop.DISPLAY_MESSAGE";
	GoogleCloudMessaging gcm;
	String regid;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	ArrayList<String> STORE;
	ArrayList<String> STORE_CODE;
	String regId;
	static final String TAG = "GCMDemo";
	TextView mDisplay;
	Context context;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Written by the getCategory and getStore background tasks with the server's "code" field.
	 */
	String valid;
	String defaultStore;
	/**
	 * Static tracker read by every traceAnalytics overload; it is assigned in onCreate, so those
	 * methods need onCreate to have run first.
	 */
	static Tracker t;
	static String temp;

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		context = getApplicationContext();
		RaygunClient.Init(getApplicationContext());
		RaygunClient.AttachExceptionHandler();
		
		// Assigned before traceAnalytics("Home") below, which reads t.
		t = ((MyApplication)getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);

		traceAnalytics("Home");

		Savedata.pro = 0;
		Locale current = getResources().getConfiguration().locale;
		Log.e("Locale", current.toString());
		// Takes the first two characters of the locale string: "es_ES" gives "es" and Spanish;
		// "en_US" or "fr_FR" give English, so lang only ever holds "es" or "en".
		String locale1 = ("" + current).substring(0, 2);
		if (locale1.equalsIgnoreCase("es")) {
			Savedata.lang = "es";
		} else {
			Savedata.lang = "en";
		}
		Log.e("Locale", locale1);

		//hash key
		PackageInfo info;
		try {
			// Logs the Base64 SHA-1 digest of each signing certificate; any failure is only
			// reported, so startup goes on.
			info = getPackageManager().getPackageInfo("com.garlaren.appsdrop",
			        PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
			    MessageDigest md = MessageDigest.getInstance("SHA");
			    md.update(signature.toByteArray());
			    String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
			    Log.e("hash key", hashKey);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			errorReporting(e1);
		} catch (NoSuchAlgorithmException e2) {
			errorReporting(e2);
		} catch (Exception e2) {
			errorReporting(e2);
		}

		// An empty "Store" means no store has been saved yet: getStore fetches one and then starts
		// registration from its onPostExecute; otherwise registration starts here.
		if (Constant.getSharedData(Splash.this, "Store", "")
				.equalsIgnoreCase("")) {
			if (Constant.isConnected(Splash.this)) {
				new getStore().execute();
			} else {
				closeDialog(
						getResources().getString(R.string.alert_nointernet1),
						getResources().getString(R.string.alert_nointernet2));
			}
		} else {

			if (Constant.isConnected(Splash.this)) {
				// When this returns false, checkPlayServices has already either moved on to
				// splash() or finished the activity.
				if (checkPlayServices()) {
					gcm = GoogleCloudMessaging.getInstance(Splash.this);
					regid = getRegistrationId(context);
					// An empty id means none is stored or the app version changed, so a full GCM
					// registration runs; otherwise the stored token is only re-sent.
					if (regid.isEmpty()) {
						new RegisterBackground()
						.execute();
					} else {
						new RegisterBackground1()
						.execute();
					}
				}

			} else {
				closeDialog(
						getResources().getString(R.string.alert_nointernet1),
						getResources().getString(R.string.alert_nointernet2));
			}
		}

	}

  	/**
	 * Initiate Google Analytics
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}   
	
  /**
    * Send screen info to google analytic server
    * 
    * @param screen_name
    *            Current screen name
    */
   public static void traceAnalytics(String screen_name) {
 	  // Each screen hit also turns on advertising-ID collection before sending.
 	  t.enableAdvertisingIdCollection(true);
 	  t.setScreenName(screen_name);
	  t.send(new HitBuilders.AppViewBuilder().build()); 
   }
   
   /**
    * Send action info to google analytic server
    * 
    * @param eventCategory
    *            Event category
    * @param eventAction
    *            Event action
    */
   public static void traceAnalytics(String eventCategory, String eventAction) {
 	  traceAnalytics(eventCategory, eventAction, null);
   }
   
   /**
    * Send action info to google analytic server
    * 
    * @param eventCategory
    *            Event category
    * @param eventAction
    *            Event action
    * @param eventLabel
    *            Event label
    */
   public static void traceAnalytics(String eventCategory, String eventAction, String eventLabel) {
	  HitBuilders.EventBuilder hitB = new HitBuilders.EventBuilder();
	  hitB.setCategory(eventCategory).setAction(eventAction);
	  // The label is optional; a null label is left off the hit but still logged as "null".
	  if (eventLabel != null)
		hitB.setLabel(eventLabel);
 	  t.enableAdvertisingIdCollection(true);
	  t.send(hitB.build());
	  Log.d("Analytics", "Evento de analytics: " + eventCategory + "|" + eventAction + "|" + eventLabel);
   }   
   
	/**
	 * Error reporting with logs and raygun
	 * 
	 * @param e Exception
	 */
	public static void errorReporting(Throwable e) {
		// Everything thrown while reporting is swallowed, so reporting an error can never crash
		// the caller.
		try {
			Log.i("AppsDrop", e.getMessage());		
			e.printStackTrace();
			RaygunClient.Send(e);
		} catch (Exception ignore) {}
	}
	
	/**
	 * The dialog cannot be cancelled; its only button finishes the activity, so a missing
	 * connection ends the launch here.
	 */
	protected void closeDialog(String title, String msg) {
		new AlertDialog.Builder(this)
		.setTitle(title).setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}).show();
	}
 
  	@Override
	protected void onDestroy()
	{
		// Paired with onResume: the flag is 1 from the first resume until the activity is
		// destroyed, not cleared on pause.
		Savedata.app_open = 0;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Savedata.app_open = 1;
		Locale current = getResources().getConfiguration().locale;

		String locale1 = ("" + current).substring(0, 2);
		if (locale1.equalsIgnoreCase("es")) {
			Savedata.lang = "es";
		} else {
			Savedata.lang = "en";
		}
		super.onResume();
	}

	/**
	 * Reached from both registration tasks and from the recoverable branch of checkPlayServices.
	 */
	private void splash() {

		new getCategory().execute();
	}

	/**
	 * Runs when no usable registration ID exists. It registers with GCM, stores the new ID under
	 * "Push" and where getRegistrationId reads it, and sends it to the token endpoint with a PUT.
	 */
	class RegisterBackground extends AsyncTask<String, String, String> {
		JSONObject jo;
		String response, valid;

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				// register blocks on the network, which is why this runs in doInBackground; an
				// IOException here skips the saves and the PUT below.
				regid = gcm.register(SENDER_ID);
				msg = "Device registered, registration ID=" + regid;
				Log.e(TAG, msg + "");
				// Saved twice: "Push" is read by RegisterBackground1, while the GCM preferences
				// entry, stored with the version code, is what getRegistrationId checks.
				Constant.saveSharedData(context, "Push", regid);
				getGCMPreferences(context).edit().putString(PROPERTY_REG_ID, regid)
						.putInt(PROPERTY_APP_VERSION, getAppVersion(context)).commit();
				// With lang "en" and store "gp-us" this gives BaseUrl + "en/gp-us/token/" + regid
				// + ".json/key=" + Key.
				String url = Constant.BaseUrl
						+ Savedata.lang
						+ "/"
						+ Constant.getSharedData(Splash.this, "Store", "")
						+ "/token/" + regid + ".json/key=" + Constant.Key;

				PutParser jp = new PutParser();
				ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();

				try {
					 // A failed PUT or unparsable response only changes msg; the response is not
					 // checked further.
					 response = jp.makeServiceCall(url, PutParser.PUT, pair);
					jo = new JSONObject(response);

				} catch (Exception ex) {
					msg = "Error: " + ex.getMessage();
				}

			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();

			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {

			// Moves on to the category fetch whatever the outcome, since msg is ignored.
			splash();

		}
	}

	/**
	 * Used when a current registration id exists: it re-sends the stored "Push" token to the token
	 * endpoint with a PUT, then calls splash().
	 */
	class RegisterBackground1 extends AsyncTask<String, String, String> {
		JSONObject jo;
		String response, valid;

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			// Reads the "Push" value, saved together with PROPERTY_REG_ID by RegisterBackground.
			String temp = Constant.getSharedData(Splash.this.context, "Push", "");
			String url = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(Splash.this, "Store", "")
					+ "/token/" + temp + ".json/key=" + Constant.Key;

			PutParser jp = new PutParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();

			try {
				 response = jp.makeServiceCall(url, PutParser.PUT, pair);
				Log.e("Response", response);
				jo = new JSONObject(response);

			} catch (Exception ex) {
				msg = ex.getMessage();
			}
			// The message is ignored by onPostExecute; errors never stop the launch.
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {

			splash();
		}
	}
	
	/**
	 * Check network status  - Internet Connection
	* @return The returned value ( 'true' or 'false') is Internet status  
	*/
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public final boolean isInternetOn() {
	 // States other than CONNECTED and DISCONNECTED, such as CONNECTING, leave the result false.
	 boolean connected = false;
	 ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	 // A connection on either the mobile or the Wi-Fi network counts as online.
	 if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || 
		connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			//if connected with internet
			connected = true;
	 } else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED ||
			connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
			connected = false;
	 }
	 return connected;
	}

	/**
	 * POSTs to the category "0.json" endpoint; on code "200" it saves response.nTotalApps as
	 * "totalApp", and a null result or JSON error leaves the earlier value in place.
	 */
	public class getCategory extends AsyncTask<Void, Void, Void> {

		/*
		 * Runs in background to download the category data from the server.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			String Category = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(Splash.this, "Store", "")
					+ "/category/" + "0.json/key=" + Constant.Key;

			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("", ""));
			JSONObject jo = jp.makeHttpRequest(Category, "POST", pair);

			if (jo != null) {
				try {
					valid = jo.getString("code");
					
					if (valid.equalsIgnoreCase("200")) {
				
					    String totalApp = jo.getJSONObject("response").getString("nTotalApps");			
						Constant.saveSharedData(Splash.this, "totalApp", totalApp);
					}
				} catch (JSONException e) {
					errorReporting (e); 
				}

			}
			return null;
		}

		/*
		 * Runs when the background work has completed; opens the next screen
		 * after a short delay.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// TimerTask runs on the Timer's own thread after 2000 ms; "secondTime" defaults to
			// "no", so only a saved "yes" opens MainActivity and every other case opens Indicator.
			TimerTask tt = new TimerTask() {

				@Override
				public void run() {
					finish();
					if (Constant.getSharedData(Splash.this, "secondTime", "no")
							.equalsIgnoreCase("yes")) {
						startActivity(new Intent(Splash.this,
								MainActivity.class));
					} else {
						startActivity(new Intent(Splash.this, Indicator.class));
					}

				}
			};
			new Timer().schedule(tt, 2000);

		}

	}

	/**
	 * GETs the store list for the current language; on code "200" it saves response.default as
	 * "Store". A non-200 code or JSON error saves nothing, leaving "Store" empty so the next
	 * launch fetches again.
	 */
	class getStore extends AsyncTask<Void, Void, Void> {

			@Override
		protected Void doInBackground(Void... params) {
	
			JSONParser jp = new JSONParser();
				ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(Constant.BaseUrl + Savedata.lang + "/playstore/store/"
										+ Savedata.lang + ".json", "GET", pair);
				if (jo != null) {
				try { 
					valid = jo.getString("code");
	
					if (valid.equalsIgnoreCase("200")) {
					      
							JSONObject jo1 = jo.getJSONObject("response");
	
								defaultStore 		= 	jo1.getString("default");         
	
								Constant.saveSharedData(Splash.this, "Store", defaultStore);
			
					}
				} catch (JSONException e) {
						errorReporting (e); 
					}
				} else {
					// With no response at all, a fallback store code chosen by language is saved
					// so later URLs have a store segment.
					defaultStore = (Savedata.lang == "es") ? "gp-es" : "gp-us";
					Constant.saveSharedData(Splash.this, "Store", defaultStore);
				}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) { 
		
			// Runs on the UI thread once the store is saved, repeating the registration choice
			// from onCreate's else branch.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(Splash.this);
				regid = getRegistrationId(context);
				Log.e("rEG", regid);
				if (regid.isEmpty()) {
					new RegisterBackground().execute();
				} else {
					new RegisterBackground1().execute();
				}
			}
			super.onPostExecute(result);
		} 
	} 
	/**
	 * Returns false whenever Play Services is not ready. A recoverable error shows the resolution
	 * dialog and goes on to the category fetch and the next screen without registering; any other
	 * error finishes the activity.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
				splash();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	private String getRegistrationId(Context context) {
		// Reads the same preferences file RegisterBackground writes the id and version to.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The file name comes from MainActivity's simple name, not this class, so both activities
		// address the same preferences file.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package should always be found; if not, the error is reported and rethrown
			// unchecked, which fails the calling task or lifecycle method.
			errorReporting(e);
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

}
