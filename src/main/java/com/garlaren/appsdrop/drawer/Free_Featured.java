/*
 * Lists recommended apps from category 0 as an endlessly scrolling fragment, ten rows per request.
 * onCreateView starts the first getAll load when Savedata.in is 0. Later loads start from
 * isScrollCompleted once scrolling settles on the final row. Each getAll POSTs the page and
 * filter, appends the parsed rows to the shared list, and rebuilds the SearchAdapter over it. The
 * page counter and the isLoading flag are shared between the scroll callbacks and the task:
 * failures roll both back, and an empty page leaves isLoading set to end paging.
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

public class Free_Featured extends Fragment implements AbsListView.OnScrollListener {
	private ListView lv;
	String valid, error;
	/**
	 * Shared across all pages; every rebuilt adapter wraps this same list.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SearchAdapter adp;
	private int currentScrollState;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	/**
	 * Sent as the page parameter. It goes up before a next-page load and back down when that load
	 * fails.
	 */
	int page = 1;
	/**
	 * Guards against overlapping loads. It stays true after an empty page so no later scroll
	 * fetches again.
	 */
	boolean isLoading = false;
	private TextView Empty;
	AsyncTask<Void, Void, Void> task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.freeapp_filter, container, false);
		lv = (ListView) view.findViewById(R.id.list);
		lv.setOnScrollListener(this);
		Empty = (TextView) view.findViewById(R.id.empty);
		// Without Savedata.in equal to 0, nothing is fetched and adp stays null, so paging never
		// begins.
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
		// A cancelled task skips onPostExecute, so no view is touched once the fragment has
		// detached.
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
		// Runs only on scroll-state changes. For example, with 20 rows, row 19 being the last
		// visible one triggers page 3.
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
			pair.add(new BasicNameValuePair("page", "" + page));
			pair.add(new BasicNameValuePair("nResults", "10"));
			// For games the type filter is added alongside the recommended filter; otherwise only
			// the recommended filter is sent.
			if(Savedata.isGame==0){
				pair.add(new BasicNameValuePair("filters", "&appsType=recommended"));
			}else{
				pair.add(new BasicNameValuePair("filters", "&type=games&appsType=recommended"));
			}
						// Unlike the other lists, the category segment here is always "0".
						String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + "0" + "/popular.json/key="
					+ Constant.Key;
			jo = jp.makeHttpRequest(Allapi, "POST", pair);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {
				// An exception from a null jo, a missing key or a bad row sets valid and error to
				// the no-internet strings. The partly read page is then dropped.
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {

					ja = jo.getJSONArray(Key.Response);

					// Text form of the response array, compared with "[]" below to spot an empty
					// page.
					temp = jo.getString(Key.Response);
					// Items are appended, never replaced, so list grows by up to ten entries per
					// page.
					// The page joins the list only once each of its rows has been read.
					ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					// An empty array runs no iterations, so list is unchanged.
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
					list.addAll(rows);
				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// After an empty page, isLoading stays true and paging ends. If nothing was ever
				// loaded, the empty view shows no_apps.
				if (temp.equalsIgnoreCase("[]")) {
					isLoading = true;
					adp = new SearchAdapter(getActivity(), list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					Empty.setText(getResources().getString(R.string.no_apps));
					lv.setEmptyView(Empty);
				} else {
					// This branch is for a page added by scrolling. The old first visible row is
					// selected again at an offset of visible count minus one pixels; for example,
					// 6 visible rows gives 5.
					if (isLoading) {
						// Because this is already the main thread, the Runnable runs immediately
						// and clears isLoading before returning.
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
				// A failed scroll load reverts page so the same page is asked for next time.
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
