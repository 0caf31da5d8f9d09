/*
 * Shows a growing list of free apps from one category, fetched from a JSON web service ten rows at
 * a time and added as the user scrolls. When Savedata.in is 0, onCreateView starts the first
 * request; isScrollCompleted starts each later one when a scroll leaves the bottom row visible.
 * The getAll task sends the request on a worker thread, then in onPostExecute appends parsed rows
 * to the shared list, rebuilds the adapter and updates the paging flags. The page and isLoading
 * fields carry the paging state between these calls, and the category comes from
 * Savedata.Category_id.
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

public class Free_Free2 extends Fragment implements AbsListView.OnScrollListener {

	private ListView lv;
	private TextView Empty;
	/**
	 * Rows of every page loaded since the last reset, one map per app; every adapter built below
	 * wraps this same list.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SearchAdapter adp;
	int page = 1;
	/**
	 * True while a later page is in flight, and left true after an empty page arrives so that no
	 * further page is requested.
	 */
	boolean isLoading = false;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	private int currentScrollState;
	String valid, error;
	AsyncTask<Void, Void, Void> task;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.freeapp_filter, container, false);

		lv = (ListView) view.findViewById(R.id.list);
		lv.setOnScrollListener(this);

		Empty = (TextView) view.findViewById(R.id.empty);

		// State is reset and page 1 fetched only when Savedata.in is 0; otherwise no adapter is
		// ever set, so isScrollCompleted never requests a page either.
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
		// A cancelled AsyncTask gets onCancelled rather than onPostExecute, so the result
		// handling, which calls getActivity(), does not run after detach.
		if (task != null)
			task.cancel(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// what is the first listview item visible
		this.currentFirstVisibleItem = firstVisibleItem;
		// how many items in the visible window
		this.currentVisibleItemCount = visibleItemCount;
		// how many items in total in the list
		this.currentTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	/**
	 * 
	 * This method is in charge of checking if the list is at the bottom and
	 * downloading the next set of items in the list
	 */
	private void isScrollCompleted() {
		// Example: with 10 rows loaded the bottom row is index 9, equal to getCount() - 1, so page
		// 2 is fetched; the null check keeps scrolling from fetching before the first page is
		// shown.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1) {

			if (isLoading == false) {
				// Last item is visible.
				isLoading = true;
				// Load the next page and append it to the list
				page++;
				task = new getAll().execute();
			}

		}

	}

	class getAll extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		JSONArray ja;
		String temp;

		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

		protected void onPreExecute() {

			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});

			super.onPreExecute();
		}

		protected Void doInBackground(Void... arg0) {
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", page + ""));
			pair.add(new BasicNameValuePair("nResults", "10"));
			if (Savedata.isGame == 0) {
				pair.add(new BasicNameValuePair("filters", "&price=free"));
			} else {
				pair.add(new BasicNameValuePair("filters", "&type=games"
						+ "&price=free"));
			}
			String Allapi = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.Category_id + "/popular.json"
					+ "/key=" + Constant.Key;
			jo = jp.makeHttpRequest(Allapi, "POST", pair);

			return null;
		}

		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {
				// Any exception in this block, including one from a null jo or a missing key, goes
				// to the catch, whose fallback messages the failure branch shows.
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
								JSONObject jso = ja.getJSONObject(i);
								// A row missing any of these keys, or whose id is not an int,
								// throws JSONException and makes the whole page a failure.
								map.put("id", jso.getInt("id"));
								map.put("title", jso.getString("title"));
								map.put("downloads",
										jso.getString("downloads"));
								map.put("cat", jso.getString("cat"));
								map.put("price", jso.getString("price"));
								map.put("imgIcon", jso.getString("imgIcon"));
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
				// An empty page marks the end of the results: isLoading is set and not cleared
				// here, which stops isScrollCompleted until onCreateView resets it, and if page 1
				// itself is empty the empty view shows the no_apps text.
				if (temp.equalsIgnoreCase("[]")) {

					isLoading = true;
					adp = new SearchAdapter(getActivity(), list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					Empty.setText(getResources().getString(R.string.no_apps));
					lv.setEmptyView(Empty);
				} else {
					// isLoading is true here only for a page after the first: the adapter is
					// rebuilt over the longer list, the position saved by onScroll is restored,
					// and the flag is cleared so the next bottom scroll can fetch again.
					if (isLoading) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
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

							@Override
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
				// The server reported failure, or the request failed; the status and error text are
				// shown in a dialog, and a failed later page is asked for again on the next scroll.
				if (isLoading) {
					// Example: if page 3 fails, page goes back to 2 and the next bottom scroll
					// asks for 3 again; a failed page 1 leaves page at 1 and isLoading false.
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
