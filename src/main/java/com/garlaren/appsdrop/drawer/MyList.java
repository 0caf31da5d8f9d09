/*
 * Lets the user choose one of their lists to save the current app into. On every resume, getList
 * fetches all of the account's lists using the stored Store and token, fills list, and binds
 * MyListAdapter together with a click handler. A click copies the chosen row into Savedata and
 * starts AddtoList, which asks the server to save Savedata.App_id into Savedata.listId. On success
 * AddtoList reloads the lists and shows a dialog whose OK button finishes the screen; on any other
 * code it shows an error dialog. The add action opens CreateList, and the reload on return shows
 * the new list.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.adapter.MyListAdapter;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyList extends Activity {

	private ListView lv;
	/**
	 * Rows from the lists endpoint, keyed id, title, apps, type and nSoftware. Each load replaces
	 * them on the UI thread once its rows are in, so fetching again does not duplicate rows.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.mylist);

		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null)
			abTitle.setTextColor(Color.WHITE);
		

			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		
		

		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(getResources().getString(R.string.SelectList));

		lv = (ListView)findViewById(R.id.listmy);
	}

	@Override
	protected void onResume() {
		// Loading happens in onResume rather than onCreate so that a list made in CreateList
		// appears on return. When offline, an alert is shown and the rows already loaded stay in
		// place.
		if (Constant.isConnected(MyList.this)) {
			new getList().execute();
		} else {
			AlertDialogManager alert = new AlertDialogManager();
			alert.showAlertDialog(
					MyList.this,
					getResources().getString(R.string.alert_nointernet1),
					getResources().getString(R.string.alert_nointernet2));
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		case R.id.action_add:
			
			Intent i = new Intent(MyList.this,CreateList.class);
			startActivity(i);
			// Called right after startActivity so the slide-up animations apply to this
			// transition.
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			
			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		finish();
	}
	
	class getList extends AsyncTask<Void, Void, Void> {

		ProgressHUD mProgressHUD;
		private String valid, error;
		private ProgressDialog pd = null;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MyList.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Builds BaseUrl + lang/Store/account/token/lists/all.json. For example, lang "es",
			// Store "s" and token "t" give BaseUrl + "es/s/account/t/lists/all.json". A missing
			// shared value becomes an empty path segment.
			String url = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(MyList.this, "Store", "") + "/"
					+ "account" + "/"
					+ Constant.getSharedData(MyList.this, "token", "") + "/"
					+ "lists" + "/" + "all.json";

			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// The API key is sent as the "key" parameter of the GET request.
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(url, "GET", pair);

			try {
				valid = jo.getString("code");
				// Rows are parsed only when code is "200". Any other code leaves list empty, and
				// the adapter is still bound in onPostExecute.
				if (valid.equalsIgnoreCase("200")) {
					JSONArray ja = jo.getJSONArray("response");
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
		                JSONObject jo1 = ja.getJSONObject(i);
		                map.put("id", jo1.getString("id"));
		                map.put("title", jo1.getString("title"));
		                // "apps" is read as a string. ListApp later parses that text from
		                // Savedata.listApps as a JSON array.
		                map.put("apps", jo1.getString("apps"));
		                map.put("type", jo1.getString("type"));
		                map.put("nSoftware", jo1.getString("nSoftware"));
		                rows.add(map);
		            }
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
			
				// A new adapter and click listener replace the old ones on every load, including
				// the reload after a successful save.
				list.clear();
				list.addAll(rows);
				MyListAdapter adp = new MyListAdapter(MyList.this,list);
			    lv.setAdapter(adp);
			    
			    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						// arg2 is the clicked position and is used directly as the index into
						// list. All five fields go into Savedata before AddtoList reads listId.
						Savedata.listId = list.get(arg2).get("id").toString();
						Savedata.listTitle = list.get(arg2).get("title").toString();
						Savedata.listType = list.get(arg2).get("type").toString();
						Savedata.listSoft = list.get(arg2).get("nSoftware").toString();
						Savedata.listApps = list.get(arg2).get("apps").toString();
						
						if (Constant.isConnected(MyList.this)) {
							new AddtoList().execute();
						} else {
							AlertDialogManager alert = new AlertDialogManager();
							alert.showAlertDialog(
									MyList.this,
									getResources().getString( R.string.alert_nointernet1),
									getResources().getString( R.string.alert_nointernet2));
						}
					}
				});
			mProgressHUD.dismiss();
		}
	}
	
	class AddtoList extends AsyncTask<Void, Void, Void> {

		ProgressHUD mProgressHUD;
		private String error1, valid1;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MyList.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Builds the same account prefix + software/App_id/save/listId.json. For example,
			// App_id 42 and listId 7 end in "software/42/save/7.json". Savedata.App_id must
			// already be set by an earlier screen.
			String url = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(MyList.this, "Store", "") + "/"
					+ "account" + "/"
					+ Constant.getSharedData(MyList.this, "token", "") + "/"
					+ "software" + "/" + Savedata.App_id + "/" + "save" + "/"
					+ Savedata.listId + ".json";

			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(url, "GET", pair);

			try {
				valid1 = jo.getString("code");
				// A code other than "200" means the server sent an "error" message, which is kept
				// in error1.
				if (!valid1.equalsIgnoreCase("200")) {
					error1 = jo.getString("error");
				}

			} catch (Exception e) {
				e.printStackTrace();
				valid1 = getResources().getString(R.string.alert_nointernet1);
				error1 = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// Success is decided by comparing the code with Key.Sucess, not with the "200" literal
			// used in doInBackground.
			if (valid1.equalsIgnoreCase(Key.Sucess)) {
				
				// The lists are reloaded behind the confirmation dialog, so the updated counts are
				// bound by the time OK finishes the activity.
				new getList().execute();
				
				AlertDialog.Builder alert = new AlertDialog.Builder(MyList.this);
				alert.setTitle(getResources().getString(R.string.alert_app_added));
				alert.setMessage(getResources().getString(R.string.alert_app_added2));
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goBack();
				}
				});
				alert.show();
				
			} else {
				// Every other code gets the same generic error strings; error1 is not shown.
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(MyList.this, 
						getResources().getString(R.string.alert_app_added_error), 
						getResources().getString(R.string.alert_app_added_error2));
			}
		}
	}
}
