/*
 * Shows a paged list of apps from a JSON endpoint for the current language and saved store, and
 * adds ten more each time the list is scrolled to its last row. onResume clears list and starts a
 * getAll task. Its background step posts the request and parses the rows. Its onPostExecute
 * appends them to list and then either builds a SearchAdapter over list or, when
 * isScrollCompleted set isLoading, only notifies the existing adapter.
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

public class LatFeatured extends Activity implements AbsListView.OnScrollListener {
	private ListView lv;
	private TextView Empty;
	/**
	 * Static, so every instance shares it; only isScrollCompleted increments it, and it is sent as
	 * the page parameter. Example: starting at 1, the first request asks for page 1 of 10 rows,
	 * and reaching row index 9 raises it to 2.
	 */
	public static int page = 1;
	String valid, error;
	private int currentScrollState;
	int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set when a scroll-triggered fetch starts. onPostExecute uses it to choose between refreshing
	 * the adapter and creating one, then clears it.
	 */
	public static boolean isLoading = false;
	SearchAdapter adp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.freeapp_filter);
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null)
			abTitle.setTextColor(Color.WHITE);
		getActionBar().setTitle(
				getResources().getString(R.string.home_ultimas_destacadas));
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
		// Cleared before fetching from the first page because each load only appends, so earlier
		// rows would otherwise show twice.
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
		case android.R.id.home:
			goBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	private void isScrollCompleted() {
		// Fires when the last visible row is the adapter's last row and no scroll load is running,
		// so one stop at the end asks for exactly one more page. adp must already exist from a
		// finished first load.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1 && !isLoading) {
			isLoading = true;
			page++;
			new getAll().execute();
		}

	}

	class getAll extends AsyncTask<Void, Void, Void> {

		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected void onPreExecute() {

			mProgressHUD = ProgressHUD.show(LatFeatured.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// nResults fixes the page size at ten; the filters value travels as one parameter
			// string.
			pair.add(new BasicNameValuePair("page", page + ""));
			pair.add(new BasicNameValuePair("nResults", "10"));
			pair.add(new BasicNameValuePair("filters",
					"&appsType=recommended&type=all"));
			// The URL joins the base, the language, the store saved under the Store preference
			// (empty when unset), the endpoint path and the key.
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(LatFeatured.this, "Store", "")
					+ "/category/0/popular.json/key=" + Constant.Key;
			JSONObject jo = jp.makeHttpRequest(Allapi, "POST", pair);
			try {
				valid = jo.getString(Key.Valid);
				// The response is parsed only when its Valid field matches Key.Sucess, ignoring
				// case; otherwise the Error text is kept for the alert.
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					JSONArray ja = jo.getJSONArray(Key.Response);
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jo1 = ja.getJSONObject(i);
						map.put("id", jo1.getInt("id"));
						map.put("title", jo1.getString("title"));
						map.put("downloads", jo1.getString("downloads"));
						map.put("cat", jo1.getString("cat"));
						map.put("price", jo1.getString("price"));
						map.put("imgIcon", jo1.getString("imgIcon"));
						rows.add(map);
					}

				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {

				// A missing reply or a JSON error shows the no-connection texts, and rows parsed
				// before it are dropped.
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mProgressHUD.dismiss();
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// An append reuses the adapter over the same list, so a change notice is enough. A
				// first load creates the adapter, restores the last first-visible row and sets the
				// empty view.
				list.addAll(rows);
				if (isLoading) {
					adp.notifyDataSetChanged();
					isLoading = false;
				} else {
					adp = new SearchAdapter(LatFeatured.this, list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					lv.setEmptyView(Empty);
				}

			} else {
				if (isLoading) {
					isLoading = false;
					page--;
				}
				new AlertDialogManager().showAlertDialog(LatFeatured.this,
						valid, error);
			}
			super.onPostExecute(result);

		}

	}
}
