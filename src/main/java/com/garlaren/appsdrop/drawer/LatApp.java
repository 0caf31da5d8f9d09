/*
 * Activity listing the latest recommended non-game apps, paged ten at a time from category 0. Each
 * onResume clears list and reloads. Scrolling to the last row with no load running raises
 * isLoading, increases page and starts getAll again. getAll parses the response in the background,
 * and onPostExecute either notifies the existing adapter for a follow-up page or builds a new one.
 * page and isLoading are static; each onResume sets them back to 1 and false.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.adapter.SearchAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LatApp extends Activity implements AbsListView.OnScrollListener {

	private TextView Empty;
	private ListView lv;
	SearchAdapter adp;
	String valid, error;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Static and increased by scrolling; onResume sets it back to 1 with the list it clears, and
	 * a failed scroll load takes it back down.
	 */
	public static int page = 1;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	private int currentScrollState;
	/**
	 * Static flag read in onPostExecute to choose between refreshing the current adapter and
	 * building a new one.
	 */
	public static boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);			
		setContentView(R.layout.freeapp_filter);
		// Looks up the platform's own action bar title view by resource name so its text can be
		// coloured white.
		int titleId = getResources().getIdentifier("action_bar_title", "id","android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);
		getActionBar().setTitle(getResources().getString(R.string.home_ultimas_recomendadas));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);
		lv = (ListView) findViewById(R.id.list);
		lv.setOnScrollListener(this);
		Empty = (TextView) findViewById(R.id.empty);
	}
	@Override
	public void onResume() {
		// Runs on first start and on every return to this activity. The list is cleared before the
		// request so the reload does not duplicate rows.
		list.clear();
		if (adp != null)
			adp.notifyDataSetChanged();
		page = 1;
		isLoading = false;
		new getAll().execute();
		super.onResume();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home: {
			// The home button finishes the activity, and the call then still falls through to
			// super.
			goBack();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		finish();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	// Loads the next page once the last item is visible
	private void isScrollCompleted() {
	    
		// Same end-of-list test as in the fragment. adp exists only after a first onPostExecute.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1  && !isLoading) {
			
				isLoading = true;
				page += 1;
				new getAll().execute();

		}
	}

	class getAll extends AsyncTask<Void, Void, Void> {

	
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(LatApp.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
				
				JSONParser jp = new JSONParser();
				ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
				pair.add(new BasicNameValuePair("page", ""+page));
				pair.add(new BasicNameValuePair("nResults", "10"));
				
				// Every request from this screen filters to "&type=nogames".
				pair.add(new BasicNameValuePair("filters", "&type=nogames"));
				
			
				// The category segment is fixed at 0 instead of coming from Savedata.
				String Allapi = Constant.BaseUrl + Savedata.lang + "/"
						+ Constant.getSharedData(LatApp.this, "Store", "")
						+ "/category/0/appsNew.json/key=" + Constant.Key;

				
				
				// Unlike the fragment, the response is parsed here in the background into rows, and
				// onPostExecute adds them to list and updates views.
				JSONObject jo = jp.makeHttpRequest(Allapi, "POST", pair);
		
				try {
					// valid and error are activity fields, read later by onPostExecute.
					valid = jo.getString(Key.Valid);
					
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						
						JSONArray ja = jo.getJSONArray(Key.Response);

						
						// Each element becomes one appended row. An empty array adds nothing and
						// leaves list as it was.
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> hm = new HashMap<String, Object>();
							JSONObject e = ja.getJSONObject(i);
						
							
							hm.put("id", e.getInt("id"));
							hm.put("title", e.getString("title"));
							hm.put("downloads", e.getString("downloads"));
							hm.put("cat", e.getString("cat"));
							hm.put("price", e.getString("price"));
							hm.put("imgIcon", e.getString("imgIcon"));
								
							rows.add(hm);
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
	
				// A follow-up page, with isLoading true, only notifies the adapter. A first load
				// builds a new adapter at the last recorded first visible row.
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					list.addAll(rows);
                  	 if (isLoading==true) {

                  		// The adapter is only notified, not replaced, so the list keeps its
                  		// current scroll position.
                  		adp.notifyDataSetChanged();
    					isLoading = false;

				}else{
						adp = new SearchAdapter(LatApp.this, list);
						lv.setAdapter(adp);
						// currentFirstVisibleItem comes from the last onScroll call and is 0 in a
						// fresh instance.
						lv.setSelectionFromTop(currentFirstVisibleItem,0);
						lv.setEmptyView(Empty);
				
					}
				} else {
					// On failure, the dialog gets the server's valid and error strings (the
					// no-connection texts when no reply could be read), and a scroll load's page
					// is asked for again by the next scroll.
					if (isLoading) {
						isLoading = false;
						page--;
					}
					AlertDialogManager alert = new AlertDialogManager();
					alert.showAlertDialog(LatApp.this,
							valid, error);
				}
				super.onPostExecute(result);

		}


	}
	
}
