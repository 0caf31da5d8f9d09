/*
 * Lists recommended apps, or games when Savedata.isGame is not 0, for the category in
 * Savedata.tabId3, ten rows per server page. onCreateView starts the first request when
 * Savedata.in is 0. Later requests come from isScrollCompleted, which runs on each scroll-state
 * change and asks for the next page once the last row is visible and nothing is loading. Each
 * getAll task performs the HTTP call in the background, then on the main thread appends the rows
 * to list and rebinds a new SearchAdapter. The fragment and its tasks share list, page, isLoading
 * and the adapter.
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

public class Free_Featured3 extends Fragment implements AbsListView.OnScrollListener {
	private ListView lv;

	private TextView Empty;

	String valid;

	String error;

	/**
	 * Grows by one page per successful response; onCreateView empties it because the field
	 * outlives each inflated view.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/**
	 * Raised before each follow-up request and lowered on failure, so it always names the page to
	 * be fetched or the last one received.
	 */
	int page = 1;

	SearchAdapter adp;

	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	private int currentScrollState;
	/**
	 * Blocks new follow-up pages while one is pending. After an empty page it stays true, so
	 * paging stops until onCreateView resets it with Savedata.in at 0.
	 */
	boolean isLoading = false;
	AsyncTask<Void, Void, Void> task;

	/**
	 * The list view is new on every call, but list and page are fields, so they are reset before
	 * the first request.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.freeapp_filter, container, false);

		lv = (ListView) view.findViewById(R.id.list);
		lv.setOnScrollListener(this);
		Empty = (TextView) view.findViewById(R.id.empty);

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

	public void onResume() {
		super.onResume();
	}

	/**
	 * cancel(true) stops onPostExecute from running, so the response is never applied to a
	 * fragment that has left its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (task != null)
			task.cancel(true);
	}

	/**
	 * Saves the positions for later use in isScrollCompleted and in restoring the scroll after
	 * rebinding.
	 */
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

	// Loads the next page once the last row is visible
	private void isScrollCompleted() {
		// adp is null until the first response arrives, so a scroll event before then asks for
		// nothing.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1 && !isLoading) {
			isLoading = true;
			// Worked case: with 30 rows loaded, reaching row 29 moves page from 3 to 4 and starts
			// the request.
			page=page+1;
			task = new getAll().execute();
		}
	}

	/**
	 * Fetches one page and applies it; every field it touches belongs to the enclosing fragment
	 * except the parsed response.
	 */
	class getAll extends AsyncTask<Void, Void, Void> {
		String temp;

		ProgressHUD mProgressHUD;

		private ProgressDialog pd = null;
		JSONObject jo;
		JSONArray ja;

		@Override
		protected void onPreExecute() {
			// Nothing happens on cancel, so dismissing the HUD leaves the request running.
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

			String Allapi;

			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// page is read on the worker thread at request time, so it already holds the number
			// set by isScrollCompleted.
			pair.add(new BasicNameValuePair("page", "" + page));
			pair.add(new BasicNameValuePair("nResults", "10"));
			if (Savedata.isGame == 0) {
				pair.add(new BasicNameValuePair("filters",
						"&appsType=recommended"));
			} else {

				pair.add(new BasicNameValuePair("filters",
						"&type=games&appsType=recommended"));

			}

			// Uses Savedata.tabId3 as the category id in the path.
			Allapi = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.tabId3 + "/popular.json/key="
					+ Constant.Key;

			jo = jp.makeHttpRequest(Allapi, "POST", pair);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {

				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {

					ja = jo.getJSONArray(Key.Response);
					// temp keeps the array's text so "[]" can be detected after the try block.
					temp = jo.getString(Key.Response);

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

					// A missing error key throws into the catch, which sets the no-connection
					// texts instead.
					error = jo.getString(Key.Error);
				}

			} catch (Exception e) {
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			// If the response was missing or parsing failed, valid holds the no-connection text, so
			// the alert below shows it.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// An empty page keeps earlier rows and sets the no_apps empty view, which shows
				// only if nothing was loaded before.
				if (temp.equalsIgnoreCase("[]")) {

					// An empty page: leave isLoading set so no further pages are requested
					isLoading = true;

					adp = new SearchAdapter(getActivity(), list);
					lv.setAdapter(adp);
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);

					Empty.setText(getResources().getString(R.string.no_apps));
					lv.setEmptyView(Empty);

				}

				else {

					// isLoading true means this was a follow-up page started from
					// isScrollCompleted.
					if (isLoading) {

						// Already on the main thread here, so the Runnable runs immediately.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

								adp = new SearchAdapter(getActivity(), list);
								lv.setAdapter(adp);

								adp.notifyDataSetChanged();

								// Replacing the adapter jumps the list back to the top, so the
								// saved first visible row is selected again.
								lv.setSelectionFromTop(currentFirstVisibleItem,
										currentVisibleItemCount - 1);
								
								// Reset only after the rows are bound, allowing the next page to
								// be requested.
								isLoading = false;
								
							}
						});

					} else {
						// First page: bind the list and set the no_apps empty view.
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

				// Only a follow-up failure rolls page back, so that scrolling to the bottom again
				// retries the same page.
				if (isLoading) {
					isLoading = false;
					page--;
				}
				// valid is the dialog title and error its message.
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
			}

			super.onPostExecute(result);
		}
	}
}
