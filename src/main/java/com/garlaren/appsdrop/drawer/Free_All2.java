/*
 * Pages through the popular.json listing of the category in Savedata.Category_id, loading ten apps
 * per request and adding a page each time the list is scrolled to its last row. onCreateView, when
 * Savedata.in is 0, clears the rows, resets page to 1 and starts getAll. getAll posts the page and
 * a type filter in the background, then on the main thread converts the rows to maps, rebuilds the
 * SearchAdapter and puts the scroll position back. onScroll and onScrollStateChanged drive
 * isScrollCompleted, which starts the next load; page, isLoading, list and adp are the state they
 * share.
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

public class Free_All2 extends Fragment implements AbsListView.OnScrollListener {
	private static Activity myActivity;
	String error;
	String valid;
	private ListView lv;
	private TextView Empty;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SearchAdapter adp;
	/**
	 * Page number sent with the next request; it starts at 1 (again when the view is recreated),
	 * is raised in isScrollCompleted just before a new load and lowered when that load fails.
	 */
	int page = 1;

	/**
	 * Updated by onScroll and read after a load to put the list back on the user's row, since each
	 * load sets a new adapter.
	 */
	int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount;
	private int currentScrollState;
	/**
	 * Guards against overlapping loads: true while a page is in flight, and left true once the
	 * server returns an empty page, until the view is recreated.
	 */
	boolean isLoading = false;
	/**
	 * Latest load; onDetach cancels it, and an AsyncTask cancelled before finishing goes to
	 * onCancelled, not onPostExecute.
	 */
	AsyncTask<Void, Void, Void> task;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.freeapp_filter, container, false);
		lv = (ListView) view.findViewById(R.id.list);

		lv.setOnScrollListener(this);
		Empty = (TextView) view.findViewById(R.id.empty);
		// For any other value no request is made here and this method sets no adapter on the new
		// ListView.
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

	class getAll extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		JSONObject jo;
		JSONArray ja;
		String temp;
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			// The cancel listener has no body, so cancelling the HUD does not stop the request.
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

			// Taken when the background step runs: page 2 is sent as page=2 with nResults=10.
			pair.add(new BasicNameValuePair("page", "" + page));
			pair.add(new BasicNameValuePair("nResults", "10"));

			if (Savedata.isGame == 0) {
				pair.add(new BasicNameValuePair("filters", "&type=all"));
			} else {
				pair.add(new BasicNameValuePair("filters", "&type=games"));
			}

			// Made of BaseUrl, language, saved Store value (empty string by default),
			// Savedata.Category_id, popular.json and the key; page and filter are sent as POST
			// pairs.
			String Allapi = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.Category_id
					+ "/popular.json/" + "key=" + Constant.Key;
			// When this returns null, jo.getString in onPostExecute throws and the catch below
			// shows an alert instead.
			jo = jp.makeHttpRequest(Allapi, "POST", pair);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {
				valid = jo.getString(Key.Valid);

				if (valid.equalsIgnoreCase(Key.Sucess)) {
					// Stored as text so that the empty-page check below can compare it with [].
					temp = jo.getString(Key.Response);
					ja = jo.getJSONArray(Key.Response);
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
				// An empty page displays the rows already loaded, or the empty text when there are
				// none.
				if (temp.equalsIgnoreCase("[]")) {
					// no more results: keep paging disabled
					isLoading = true;
					adp = new SearchAdapter(getActivity(), list);
					lv.setAdapter(adp);
					// A fresh adapter would show the list from its first row, so the remembered
					// first visible row is set back at the top.
					lv.setSelectionFromTop(currentFirstVisibleItem, 0);
					Empty.setText(getResources().getString(R.string.no_apps));
					lv.setEmptyView(Empty);
				} else if (isLoading) {
					// onPostExecute is on the main thread already, so this runs immediately; the
					// pixel offset passed to setSelectionFromTop is the visible count minus one,
					// e.g. 9 rows give 8.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							adp = new SearchAdapter(getActivity(), list);
							lv.setAdapter(adp);
							adp.notifyDataSetChanged();
							lv.setSelectionFromTop(currentFirstVisibleItem,
									currentVisibleItemCount - 1);
							// Paging resumes: the next scroll to the bottom requests the following
							// page.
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
				// A failed scroll load steps page back, so if page 2 fails it becomes 1 and the
				// next scroll to the bottom retries 2; a failed first load keeps page at 1.
				if (isLoading) {
					isLoading = false;
					page--;
				}
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(), valid, error);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
		currentTotalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();

	}

	private void isScrollCompleted() {
		// At the bottom the last visible position is the last adapter index: with 30 rows, 29
		// equals 30 - 1 and the next page is requested.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1) {
			if (!isLoading) {
				// Set before execute so that more scroll state changes during the request cannot
				// start a second load.
				isLoading = true;
				page++;
				task = new getAll().execute();
			}

		}

	}

}
