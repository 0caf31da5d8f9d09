/*
 * Loads the account's lists the same way MyList does, but for browsing instead of saving. On every
 * resume, getList fetches all lists using the stored Store and token and binds them to
 * MyListAdapter. A tap copies the row's id, title, type, count and apps JSON into Savedata and
 * opens ListApp, which reads those fields in its own onCreate. The add action opens CreateList,
 * and the reload on return shows the new list.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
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
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyListProfile extends Activity {

	private ListView lv;
	/**
	 * Rows keyed id, title, apps, type and nSoftware. Each fetch replaces them on the UI thread once
	 * its rows are in, so reloads do not duplicate rows.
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
		// Fetching on each resume keeps the lists current after returning from CreateList or
		// ListApp. When offline, only the alert is shown.
		if (Constant.isConnected(MyListProfile.this)) {
			new getList().execute();
		} else {
			AlertDialogManager alert = new AlertDialogManager();
			alert.showAlertDialog(
					MyListProfile.this,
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
			
			Intent i = new Intent(MyListProfile.this,CreateList.class);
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
			// The cancel listener is empty, so cancelling the HUD does not stop the request.
			mProgressHUD = ProgressHUD.show(MyListProfile.this, "", true, true,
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
			// Store "s" and token "t" give BaseUrl + "es/s/account/t/lists/all.json".
			String url = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(MyListProfile.this, "Store", "") + "/"
					+ "account" + "/"
					+ Constant.getSharedData(MyListProfile.this, "token", "") + "/"
					+ "lists" + "/" + "all.json";

			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(url, "GET", pair);

			try {
				valid = jo.getString("code");
				// Only code "200" fills the rows. Other codes leave list empty, and an empty
				// adapter is still bound.
				if (valid.equalsIgnoreCase("200")) {
					JSONArray ja = jo.getJSONArray("response");
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
		                JSONObject jo1 = ja.getJSONObject(i);
		                map.put("id", jo1.getString("id"));
		                map.put("title", jo1.getString("title"));
		                // "apps" is kept as text because ListApp parses Savedata.listApps as a
		                // JSON array itself.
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
			
				// The adapter and click listener are replaced on every load.
				list.clear();
				list.addAll(rows);
				MyListAdapter adp = new MyListAdapter(MyListProfile.this,list);
			    lv.setAdapter(adp);
			    
			    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						// All five Savedata fields must be set before ListApp starts, because its
						// onCreate reads them right away to fill the header and parse the apps.
						Savedata.listId = list.get(arg2).get("id").toString();
						Savedata.listTitle = list.get(arg2).get("title").toString();
						Savedata.listType = list.get(arg2).get("type").toString();
						Savedata.listSoft = list.get(arg2).get("nSoftware").toString();
						Savedata.listApps = list.get(arg2).get("apps").toString();
						
						startActivity(new Intent(MyListProfile.this, ListApp.class));
					}
				});
			// The HUD is closed only after the adapter and listener are in place.
			mProgressHUD.dismiss();
		}
	}
}
