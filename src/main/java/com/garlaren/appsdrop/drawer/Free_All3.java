/*
 * Shows an endlessly scrolling list of apps from one category, ten at a time. onCreateView starts
 * the first getAll load when Savedata.in is 0. After that, each time scrolling settles on the last
 * row, isScrollCompleted raises page and starts another getAll. Each getAll POSTs the page number
 * and a type filter, appends the parsed rows to list, and rebuilds the SearchAdapter over that
 * shared list. The scroll handler and the task share the isLoading flag: it blocks overlapping
 * page loads, is reset together with page when a load fails, and stays set after an empty page so
 * paging stops.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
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

public class Free_All3 extends Fragment implements AbsListView.OnScrollListener {
	private static Activity myActivity;
	private ListView lv;
	String valid, error;
	/**
	 * Every page's rows collect here, and each new SearchAdapter is built over this same list, so
	 * earlier pages stay visible after a rebuild.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SearchAdapter adp;
	private int currentScrollState;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	/**
	 * One-based page number that doInBackground reads. It is raised before a next-page load and
	 * lowered again if that load fails, so a retry asks for the same page.
	 */
	int page = 1;
	/**
	 * True while a next-page load runs. It is also left true after an empty page, which stops
	 * isScrollCompleted from loading more.
	 */
	boolean isLoading = false;
	private TextView Empty;
	/**
	 * Holds only the most recently started load, which onDetach cancels.
	 */
	AsyncTask<Void, Void, Void> task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.freeapp_filter, container, false);
		lv = (ListView) view.findViewById(R.id.list);
		lv.setOnScrollListener(this);
		Empty = (TextView) view.findViewById(R.id.empty);
		// Only when Savedata.in is 0 are list, page and isLoading reset and the first page
		// fetched. Otherwise adp stays null and scrolling can never start a load.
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
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the list and views
		// are not touched after detaching.
		if (task != null)
			task.cancel(true);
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
		// Fires when the last visible row is the adapter's final row. For example, with ten rows
		// loaded, stopping with row 9 in view requests page 2.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1) {
			if (isLoading == false) {
				isLoading = true;
				// Load the next page
				page++;
				task = new getAll().execute();
			}
		}
	}

	class getAll extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;
		JSONArray ja;
		JSONObject jo;
		String temp;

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
			// Read here on the background thread, after isScrollCompleted has already raised it.
			pair.add(new BasicNameValuePair("page", "" + page));
			pair.add(new BasicNameValuePair("nResults", "10"));
			// An isGame value of 0 asks for every type; any other value limits results to games.
			if(Savedata.isGame==0)
			{
				pair.add(new BasicNameValuePair("filters", "&type=all"));
			}else{
				pair.add(new BasicNameValuePair("filters", "&type=games"));
			}
			// The category segment comes from Savedata.tabId3, and the store segment comes from
			// the shared data entry "Store", defaulting to an empty string.
			String Allapi = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.tabId3 + "/popular.json/key=" + Constant.Key;
			jo = jp.makeHttpRequest(Allapi, "POST", pair);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {
				// If jo is null, or a field is missing or has the wrong type, an exception is
				// thrown here or in the loop. The catch then sets valid and error to the
				// no-internet strings shown in the alert below.
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					// The response array as text; an empty page reads as "[]", which the display
					// step checks.
					temp = jo.getString(Key.Response);
					ja = jo.getJSONArray(Key.Response);
					if (ja != null) {
						int i = 0;
						int count = ja.length();

						if (count > 0) {
							// The page joins the list only once each of its rows has been read.
							ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
							for (i = 0; i < count; i++) {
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
			} catch (Exception e1) {
				e1.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// On an empty page isLoading is left set, so no further page is requested. On a
				// first load, list is still empty, so the empty view shows the no_apps text.
				if (temp.equalsIgnoreCase("[]")) {
					isLoading = true;
					adp = new SearchAdapter(getActivity(), list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					Empty.setText(getResources().getString(R.string.no_apps));
					lv.setEmptyView(Empty);
				} else {
					// On a next-page load, replacing the adapter resets the scroll, so the old
					// first visible row is selected again. The pixel offset is the visible count
					// minus one: with rows 20 to 24 visible, row 20 sits 4 pixels from the top.
					if (isLoading) {
						// onPostExecute already runs on the main thread, so runOnUiThread runs
						// this at once and isLoading is cleared before the method returns.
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
								lv.setSelectionFromTop(currentFirstVisibleItem,
										0);
								Empty.setText(getResources().getString(R.string.no_apps));
								lv.setEmptyView(Empty);
							}
						});
					}
				}
			} else {
				// A failed next-page load gives back its page bump so the next scroll retries it.
				// A failed first load leaves page at 1.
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
}
