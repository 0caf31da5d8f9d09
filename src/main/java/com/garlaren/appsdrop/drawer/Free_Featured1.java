/*
 * Lists recommended apps for the category in Savedata.tabId1, loading ten more each time the list
 * is scrolled to its end. onCreateView fetches page 1 when Savedata.in is 0, and isScrollCompleted
 * requests each following page. Each getAll sends a POST, appends the parsed rows to list, and
 * puts a new SearchAdapter over the whole list. Page and isLoading are the state the callbacks and
 * the task share: isLoading stops overlapping requests, a failure undoes the page increment, and
 * an empty response keeps isLoading set so no more pages are fetched.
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

public class Free_Featured1 extends Fragment implements AbsListView.OnScrollListener {
	private ListView lv;
	String valid, error;
	/**
	 * The single accumulating list that every SearchAdapter built here shows.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SearchAdapter adp;
	private int currentScrollState;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	/**
	 * Raised by isScrollCompleted before each extra load, and lowered again on failure so the
	 * retry repeats it.
	 */
	int page = 1;
	/**
	 * Set during an extra load and kept set after an empty page, which ends all further loading.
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
		// Paging starts only from this first fetch; with Savedata.in not 0, adp is never created.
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
		// Once cancelled, the task's onPostExecute does not run, so detached views are left alone.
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
		// The check needs the final adapter row in view. For example, 10 rows and a last visible
		// position of 9 request the next page.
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
			// Games get a type filter plus the recommended filter; any isGame other than 0 counts
			// as games.
			if(Savedata.isGame==0){
				pair.add(new BasicNameValuePair("filters", "&appsType=recommended"));
			}else{
				pair.add(new BasicNameValuePair("filters", "&type=games&appsType=recommended"));
			}
			// The category segment is Savedata.tabId1, and the store comes from the shared data
			// entry "Store".
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.tabId1 + "/popular.json/key="
					+ Constant.Key;
			jo = jp.makeHttpRequest(Allapi, "POST", pair);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {
				// If jo is null, a key is missing or a row is malformed, the exception replaces
				// valid and error with the no-internet strings, and the page's rows are discarded.
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {

					ja = jo.getJSONArray(Key.Response);

					// The array's text; "[]" marks an empty page for the checks below.
					temp = jo.getString(Key.Response);
					// Each page's items are appended to the end of list in response order.
					// The page joins the list only once each of its rows has been read.
					ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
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
				// isLoading is set here and never cleared, so scrolling fetches no more pages.
				// With no rows loaded, the empty view shows no_apps.
				if (temp.equalsIgnoreCase("[]")) {
					isLoading = true;
					adp = new SearchAdapter(getActivity(), list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					Empty.setText(getResources().getString(R.string.no_apps));
					lv.setEmptyView(Empty);
				} else {
					// After a scroll load, the earlier first visible row is selected again, offset
					// by visible count minus one pixels; for example, 4 visible rows gives 3.
					if (isLoading) {
						// On the main thread already, so this runs before the method returns and
						// clears isLoading at once.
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
				// Only a failed scroll load rolls page back; the first load has no increment to
				// undo.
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
