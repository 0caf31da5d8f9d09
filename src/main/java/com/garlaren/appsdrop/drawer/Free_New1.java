/*
 * Shows a paged list of apps fetched ten at a time for the category in Savedata.tabId1.
 * onCreateView starts the first getAll when Savedata.in is 0. Later loads start from
 * isScrollCompleted each time the scroll state changes with the last row visible. getAll shows a
 * progress HUD, posts the request on a background thread, then appends the parsed rows to list and
 * rebuilds the adapter over it. The scroll callbacks and the task share page, isLoading, list, adp
 * and the recorded scroll positions.
 */
package com.garlaren.appsdrop.drawer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressWarnings("deprecation")
public class Free_New1 extends Fragment implements AbsListView.OnScrollListener {
	String valid = null;
	String error = null;

	private ListView lv;
	private TextView Empty;
	SearchAdapter adp;
	/**
	 * Holds every page loaded since the last reset, in order, as maps keyed id, title, downloads,
	 * cat, price and imgIcon; each new adapter wraps this same list.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private int currentScrollState;
	/**
	 * Last positions reported by onScroll; currentFirstVisibleItem restores the scroll position
	 * after each adapter rebuild.
	 */
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	int page = 1;
	/**
	 * True while a load is pending, which blocks isScrollCompleted. After a page comes back as []
	 * it stays true, so paging stops until onCreateView resets it.
	 */
	boolean isLoading = false;
	AsyncTask<Void, Void, Void> task;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.freeapp_filter, container,
				false);
		lv = (ListView) rootView.findViewById(R.id.list);
		lv.setOnScrollListener(this);
		Empty = (TextView) rootView.findViewById(R.id.empty);
		// With Savedata.in nonzero no request starts, and this ListView gets no adapter here.
		if (Savedata.in == 0) {
			list.clear();
			page = 1;
			isLoading = false;
			task = new getAll().execute();
		}
		return rootView;
	}

	private void setTitle1() {
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.all));
	}

	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (task != null)
			task.cancel(true);
	}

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
		// Asks for nothing while adp is null. With 20 rows loaded, a load fires when position 19 is
		// the last one visible.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1
				&& this.isLoading == false) {
			// Set before the task starts so further scroll events cannot start a second request.
			this.isLoading = true;
			this.page++;
			task = new getAll().execute();
		}

	}

	class getAll extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		String temp;
		JSONArray ja = null;
		JSONObject jo = null;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {

			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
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
			pair.add(new BasicNameValuePair("page", "" + page));
			pair.add(new BasicNameValuePair("nResults", "10"));
			if (Savedata.isGame == 1) {
				pair.add(new BasicNameValuePair("filters", "&type=games"));
			
			}
			// The path is the base URL, the language, the shared Store value (empty if unset), the
			// category id from Savedata.tabId1, and then the key.
			String Allapi = Constant.BaseUrl
					+Savedata.lang+"/"+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.tabId1 + "/appsNew.json/key=" + Constant.Key;
		

			jo = jp.makeHttpRequest(Allapi, "POST", pair);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {
				// A null jo or a missing key throws here, and the catch below handles any
				// exception type.
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					ja = jo.getJSONArray(Key.Response);
					temp = jo.getString(Key.Response);

					if (ja != null) {
						int len = ja.length();
						if (len > 0) {
							// The page joins the list only once each of its rows has been read.
							ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < len; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject c = ja.getJSONObject(i);
								map.put("id", c.getInt("id"));
								map.put("title", c.getString("title"));
								map.put("downloads", c.getString("downloads"));
								map.put("cat", c.getString("cat"));
								map.put("price", c.getString("price"));
								map.put("imgIcon", c.getString("imgIcon"));
								rows.add(map);
							}
							list.addAll(rows);
						
						}
					}
				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			// If the request or parsing failed, the catch has set valid to the no-connection text,
			// so the alert below shows it.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// With [] the adapter is still rebuilt over the rows already kept; if there are
				// none, the empty view shows the no-apps text.
				if (temp.equalsIgnoreCase("[]")) {
					isLoading = true;
					adp = new SearchAdapter(getActivity(), list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					Empty.setText(getResources().getString(R.string.no_apps));
					lv.setEmptyView(Empty);

				} else if (isLoading) {
					// Already on the UI thread, so this runs at once. A fresh adapter over the
					// grown list replaces the old one, the first visible row is restored, and
					// clearing isLoading re-enables paging.
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							adp = new SearchAdapter(getActivity(), list);
							lv.setAdapter(adp);
							adp.notifyDataSetChanged();
							lv.setSelectionFromTop(currentFirstVisibleItem,
									currentVisibleItemCount - 1);
							isLoading = false;
						}
					});
				} else {
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							adp = new SearchAdapter(getActivity(), list);
							lv.setAdapter(adp);

							lv.setSelectionFromTop(currentFirstVisibleItem, 0);
							Empty.setText(getResources().getString(
									R.string.no_apps));
							lv.setEmptyView(Empty);
						}
					});

				}
			} else {
				// A failed page load rolls page back: if page 2 failed, page is 1 again and the
				// next scroll to the end asks for page 2.
				if (isLoading) {
					isLoading = false;
					page--;
				}
				AlertDialogManager obj = new AlertDialogManager();
				// Shows the server's status and error texts, or the no-connection texts set in the
				// catch.
				obj.showAlertDialog(getActivity(), valid, error);
			}
			super.onPostExecute(result);
		}
	}

}
