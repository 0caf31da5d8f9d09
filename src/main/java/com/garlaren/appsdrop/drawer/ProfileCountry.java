/*
 * Fetches the store list with a GET that carries the API key, then shows the country names as a
 * single-choice checked list under a colored action bar. Names and store ids are kept in two
 * parallel lists filled in the same loop, so one position indexes both. Tapping a row derives a
 * two-letter upper-case country code from that store id and saves it in shared data under
 * "Country".
 */
package com.garlaren.appsdrop.drawer;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCountry extends ListActivity {
	
	String defaultStore,valid;
	/**
	 * Parallel lists: STORE holds the "pais" names shown in the list and STORE_CODE the matching
	 * "idTienda" values at the same index.
	 */
	ArrayList<String> STORE,STORE_CODE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		int titleId = getResources().getIdentifier("action_bar_title", "id","android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		final ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);
		
		getActionBar().setTitle(getResources().getString(R.string.account_field_country));
		
		ListView lv = getListView();
		// Single choice mode with the checked row layout makes a tap mark one row and unmark the
		// rest.
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    lv.setTextFilterEnabled(true);
	    
	  // The list is fetched again each time the activity is created.
	  new getStore().execute();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// substring(3, 5) takes the characters at indices 3 and 4; for an id "123uk9" it saves
		// "UK". An id shorter than 5 characters throws.
		Constant.saveSharedData(ProfileCountry.this,"Country",STORE_CODE.get(position).substring(3, 5).toUpperCase());
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	class getStore extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(ProfileCountry.this, "", true, true,
				    new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key",Constant.Key));
			JSONObject jo = jp.makeHttpRequest(Constant.Store_list, "GET", pair);
			try {
				valid = jo.getString("code");
				// The status code is compared as the string "200"; for any other code the lists
				// are never created.
				if(valid.equalsIgnoreCase("200")){
					JSONObject jo1 = jo.getJSONObject("response");
					defaultStore = jo1.getString("default");
					JSONArray ja = jo1.getJSONArray("stores");
					STORE = new ArrayList<String>();
					STORE_CODE = new ArrayList<String>();
					// Names and ids are appended together, so both lists keep the same length and
					// order.
					for(int i = 0; i < ja.length(); i++){
						JSONObject jo2 = ja.getJSONObject(i);
						STORE.add(jo2.getString("pais"));
						STORE_CODE.add(jo2.getString("idTienda"));
					}
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// The store list stays null when the request did not succeed
			if (STORE != null) {
				setListAdapter(new ArrayAdapter<String>(ProfileCountry.this, android.R.layout.simple_list_item_checked, STORE));
			}
			super.onPostExecute(result);
		}
	}
	
	public void goBack(){
		finish();
	}
}
