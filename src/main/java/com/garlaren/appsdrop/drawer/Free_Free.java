/*
 * Shows a paged list of popular free apps, or free games when Savedata.isGame is nonzero, ten rows
 * per request. onCreateView starts the first getAll only while Savedata.in is 0. getAll posts
 * page, nResults and filters in the background, then parses the reply on the UI thread, appends
 * rows to the shared list and rebinds a new SearchAdapter. The scroll callbacks record the visible
 * range and, once the last row is visible and no load is running, raise page and start another
 * getAll. isLoading marks both a load in flight and that the server has run out of rows.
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

public class Free_Free extends Fragment implements AbsListView.OnScrollListener {
	private ListView lv;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	String error;
	String valid;
	private TextView Empty;
	SearchAdapter adp;
	/**
	 * 1-based page number sent with each request; it is raised before each next-page load and
	 * lowered again if that load fails.
	 */
	int page = 1;
	boolean isLoading = false;
	private int currentScrollState;
	/**
	 * The first visible position is used to restore the scroll place after each adapter rebind.
	 */
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	AsyncTask<Void, Void, Void> task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.freeapp_filter, container, false);
		lv = (ListView) view.findViewById(R.id.list);
		lv.setOnScrollListener(this);
		Empty = (TextView) view.findViewById(R.id.empty);
		// With Savedata.in nonzero the view is returned without any load, so the list stays empty.
		if (Savedata.in == 0) {
			list.clear();
			page = 1;
			isLoading = false;
			task = new getAll().execute();
		}
		return view;
	}

	private void setTitle1() {
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.all));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (task != null)
			task.cancel(true);
	}

	// Get All
	class getAll extends AsyncTask<Void, Void, Void> {
		JSONArray ja;
		JSONObject jo;
		String temp;
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// isScrollCompleted raises page before starting the task, so the second request sends
			// page=2.
			pair.add(new BasicNameValuePair("page", "" + page));
			pair.add(new BasicNameValuePair("nResults", "10"));
			if (Savedata.isGame == 0) {
				// The filters value is a ready-made query fragment; for games a type constraint is
				// added before the free-price one.
				pair.add(new BasicNameValuePair("filters", "&price=free"));
			} else {
				pair.add(new BasicNameValuePair("filters",
						"&type=games&price=free"));
			}

			// The category id in the path is fixed at 0, with popular.json as the resource.
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + "0" + "/popular.json/key=" + Constant.Key;
			// Only the request runs off the UI thread; jo is kept on the task for onPostExecute.
			jo = jp.makeHttpRequest(Allapi, "POST", pair);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {
				// The JSON is parsed on the UI thread. If the request failed, jo is null and the
				// catch below sets the no-connection text in valid and error.
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					ja = jo.getJSONArray(Key.Response);
					// The raw text of the response is kept so an empty page can be recognised
					// below by comparing it with "[]".
					temp = jo.getString(Key.Response);

					if (ja != null) {
						int count = ja.length();
						if (count > 0) {
							// The page joins the list only once each of its rows has been read.
							ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < count; i++) {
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
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// An empty page leaves isLoading true, so isScrollCompleted never asks for another
				// page; the rows already loaded are rebound.
				if (temp.equalsIgnoreCase("[]")) {
					isLoading = true;
					adp = new SearchAdapter(getActivity(), list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					Empty.setText(getResources().getString(R.string.no_apps));
					lv.setEmptyView(Empty);
				} else {
					// isLoading is true here only for a next-page load started by scrolling.
					if (isLoading) {
						// onPostExecute already runs on the UI thread, so runOnUiThread runs this
						// block at once.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								adp = new SearchAdapter(getActivity(), list);
								lv.setAdapter(adp);
								adp.notifyDataSetChanged();
								// The second argument is a pixel offset from the top: with 8
								// visible rows the first row is placed 7 pixels down.
								lv.setSelectionFromTop(currentFirstVisibleItem,
										currentVisibleItemCount - 1);
								// Clearing the flag lets the next scroll to the bottom request
								// another page.
								isLoading = false;
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								adp = new SearchAdapter(getActivity(), list);
								lv.setAdapter(adp);
								lv.setSelectionFromTop(currentFirstVisibleItem,
										0);
								Empty.setText(getResources().getString(
										R.string.no_apps));
								lv.setEmptyView(Empty);
							}
						});
					}
				}
			} else {
				// A failed next-page load rolls page back, say from 3 to 2, so the next scroll
				// asks for the same page again.
				if (isLoading) {
					isLoading = false;
					page--;
				}
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
			}
			super.onPostExecute(result);
		}
	}

	// Pagination
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only records positions; loading is decided on each scroll-state change.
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
		// Loads the next page only when the last row is visible and no request is already running.
		// adp is null until the first successful load, so no page is asked for before it.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1
				&& isLoading == false) {
			this.isLoading = true;
			// page is raised before the task starts, so doInBackground sends the next number.
			page = page + 1;
			task = new getAll().execute();
		}
	}
}
