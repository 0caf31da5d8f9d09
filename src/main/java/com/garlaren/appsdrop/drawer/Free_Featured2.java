/*
 * Shows a paged list of recommended apps, or games when Savedata.isGame is not 0, for the category
 * in Savedata.Category_id, asking the server for ten rows per page. onCreateView starts the first
 * request when Savedata.in is 0. After that, each scroll-state change checks whether the last row
 * is on screen and, if no request is pending, raises page and starts another getAll. getAll
 * fetches the page off the main thread. Back on the main thread it appends the rows to the shared
 * list, swaps in a new SearchAdapter over it and restores the scroll position. page, list,
 * isLoading and the adapter are fields shared by the fragment and each task, and isLoading keeps a
 * second follow-up page from starting while one is pending.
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

public class Free_Featured2 extends Fragment implements AbsListView.OnScrollListener {
	private ListView lv;

	private TextView Empty;

	String valid;

	String error;

	/**
	 * Rows of every page received so far, in arrival order; each row is a map with id, title,
	 * downloads, cat, price and imgIcon. It lives as long as the fragment rather than the view, so
	 * onCreateView clears it before asking for page 1 again.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/**
	 * Number of the page last requested, starting at 1. It is raised before a follow-up request
	 * and lowered again if that request fails, so the same page is asked for next time.
	 */
	int page = 1;

	SearchAdapter adp;

	/**
	 * Last values reported by onScroll; currentFirstVisibleItem puts the list back in place after
	 * a new adapter replaces the old one.
	 */
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	private int currentScrollState;
	/**
	 * True while a follow-up page is in flight, or once an empty page arrives until the view is
	 * recreated, which stops further paging.
	 */
	boolean isLoading = false;
	/**
	 * The most recent request, kept so onDetach can cancel it.
	 */
	AsyncTask<Void, Void, Void> task;

	/**
	 * Each call inflates a new list, so the paging state is reset along with it. When Savedata.in
	 * is not 0, no request is made and the new list gets no adapter here.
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
	 * A cancelled AsyncTask skips onPostExecute, so the parsing and the getActivity() calls there
	 * do not run after detach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (task != null)
			task.cancel(true);
	}

	/**
	 * Only records the position; whether to load more is decided in onScrollStateChanged, once per
	 * change of scroll state rather than on every scroll frame.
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
		// adp is assigned only after the first response arrives, so a scroll event before then
		// asks for nothing.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1 && !isLoading) {
			isLoading = true;
			// Example: page 1 brings 10 rows, so the adapter count is 10 and reaching row 9 asks
			// for page 2; after that the trigger row is 19.
			page=page+1;
			task = new getAll().execute();
		}
	}

	/**
	 * One page request. onPreExecute shows a HUD, doInBackground only performs the HTTP call, and
	 * onPostExecute parses the reply and updates the list, reading and writing the fragment's
	 * fields.
	 */
	class getAll extends AsyncTask<Void, Void, Void> {
		String temp;

		ProgressHUD mProgressHUD;

		private ProgressDialog pd = null;
		JSONObject jo;
		JSONArray ja;

		@Override
		protected void onPreExecute() {
			// The cancel listener is empty, so cancelling the HUD does not stop the request.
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
			// page is read here on the worker thread, after isScrollCompleted has already raised
			// it.
			pair.add(new BasicNameValuePair("page", "" + page));
			pair.add(new BasicNameValuePair("nResults", "10"));
			// isGame 0 asks for recommended apps; any other value adds the games type to the same
			// filter.
			if (Savedata.isGame == 0) {
				pair.add(new BasicNameValuePair("filters",
						"&appsType=recommended"));
			} else {

				pair.add(new BasicNameValuePair("filters",
						"&type=games&appsType=recommended"));

			}

			// The path is built from the language, the saved Store preference and
			// Savedata.Category_id.
			Allapi = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.Category_id
					+ "/popular.json/key=" + Constant.Key;

			jo = jp.makeHttpRequest(Allapi, "POST", pair);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {

				// A null jo (no response) is caught below like a parse error, which sets the
				// no-connection text in valid and error for the check below.
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {

					ja = jo.getJSONArray(Key.Response);
					// The same array as text, compared later with "[]" to spot an empty page.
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

					// If the error key itself is missing, the catch replaces both texts with the
					// no-connection ones.
					error = jo.getString(Key.Error);
				}

			} catch (Exception e) {
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			// If parsing threw, valid holds the no-connection text, so the alert below shows it.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// An empty page after earlier ones keeps those rows on screen. An empty first page
				// leaves the list empty, so the no_apps view shows.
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

					if (isLoading) {

						// onPostExecute already runs on the main thread, so runOnUiThread runs
						// this Runnable at once.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

								adp = new SearchAdapter(getActivity(), list);
								lv.setAdapter(adp);

								adp.notifyDataSetChanged();

								// Setting a new adapter resets the scroll position, so the first
								// visible row saved by onScroll is selected again.
								lv.setSelectionFromTop(currentFirstVisibleItem,
										currentVisibleItemCount - 1);
								
								// Cleared only after the new rows are shown, which lets the next
								// scroll to the bottom load another page.
								isLoading = false;
								
							}
						});

					} else {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

								adp = new SearchAdapter(getActivity(), list);
								lv.setAdapter(adp);

								// First page: the empty view is also set here, showing no_apps if
								// the list is still empty.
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

				// A failed follow-up page is undone so the next scroll to the bottom asks for the
				// same page again. A failed first page leaves page at 1.
				if (isLoading) {
					isLoading = false;
					page--;
				}
				// Shows the server's valid and error texts, or the no-connection texts set by the
				// catch.
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
			}

			super.onPostExecute(result);
		}
	}
}
