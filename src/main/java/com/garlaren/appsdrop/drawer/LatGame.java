/*
 * Lists the newest games, ten per request, from an endpoint built from the language and the saved
 * store, and adds a page whenever the list settles on its last row. onResume empties list and runs
 * getAll. doInBackground posts the page request and parses the rows, and onPostExecute appends
 * them and either attaches a new SearchAdapter or notifies the current one when a scroll load is
 * running.
 * page and isLoading are static, so all instances share them.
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

public class LatGame extends Activity implements AbsListView.OnScrollListener {
	private ListView lv;
	private TextView Empty;
	/**
	 * Shared by every instance; isScrollCompleted is the only place that increments it. Example:
	 * the first request sends page 1, and after ten rows arrive, reaching row index 9 sends page
	 * 2.
	 */
	public static int page = 1;
	String valid, error;
	private int currentScrollState;
	int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Marks a scroll-started fetch, so onPostExecute appends through the existing adapter instead
	 * of building a new one; it is cleared there.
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
				getResources().getString(
						R.string.home_ultimos_juegos_recomendados));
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
		// Each load only adds to list, so the list is emptied and paging starts again from the
		// first page to keep a resume from duplicating rows.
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
		// True only when the last visible position equals the adapter's last index and no scroll
		// load is running, so each stop at the end asks for one page. adp is read here and must be
		// set by a completed first load.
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

			mProgressHUD = ProgressHUD.show(LatGame.this, "", true, true,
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
			pair.add(new BasicNameValuePair("page", page + ""));
			pair.add(new BasicNameValuePair("nResults", "10"));
			// The games filter is sent as a single parameter value next to the fixed page size of
			// ten.
			pair.add(new BasicNameValuePair("filters", "&type=games"));
			// Built from the base URL, the language, the store held under the Store preference
			// (empty when unset), the newest-apps path and the key.
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(LatGame.this, "Store", "")
					+ "/category/0/appsNew.json/key=" + Constant.Key;
			JSONObject jo = jp.makeHttpRequest(Allapi, "POST", pair);
			try {
				valid = jo.getString(Key.Valid);
				// Rows are parsed only when Valid equals Key.Sucess, ignoring case; any other
				// value keeps the Error text for the alert.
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

				// A missing reply or a JSON error shows the no-connection texts, and any rows
				// already parsed are dropped.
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
				// During an append the adapter already wraps list, so notifying it is enough.
				// Otherwise a new adapter is attached, the previous first-visible row is restored
				// and the empty view is set.
				list.addAll(rows);
				if (isLoading) {
					adp.notifyDataSetChanged();
					isLoading = false;
				} else {
					adp = new SearchAdapter(LatGame.this, list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					lv.setEmptyView(Empty);
				}

			} else {
				if (isLoading) {
					isLoading = false;
					page--;
				}
				new AlertDialogManager().showAlertDialog(LatGame.this, valid,
						error);
			}
			super.onPostExecute(result);

		}

	}

}
