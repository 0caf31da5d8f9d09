/*
 * Fragment that shows the subcategories of the category whose id is in Savedata.Category_id.
 * onCreateView empties list and, when online, starts getCategory. getCategory sends a POST to a
 * URL built from Savedata.lang, the saved "Store" value, the category id and the API key. It
 * parses the response's "subcats" array into list on the background thread. onPostExecute then
 * binds list to a CategoryAdapter, with an empty view that shows a no-records message. With no
 * connection or a non-success code, an alert is shown instead.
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
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.adapter.CategoryAdapter;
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

public class Categories extends Fragment {

	public Categories() {

	}

	/*
	 * Declaring Global Variables
	 */
	String valid, error,Title;
	private ListView lv;
	AsyncTask<Void, Void, Void> task;
	TextView Empty;
	/**
	 * One map per subcategory with keys id, title, desc and img, a shorter set of keys than the
	 * article maps use.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.categories, container, false);
		lv = (ListView) view.findViewById(R.id.categorylist);
		Empty=(TextView)view.findViewById(R.id.empty);
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.drawer_cat));

		/*
		 * Checking for internet connectivity Api call will happen only if we
		 * have internet Else an alert to ON Internet Will open
		 */
		if (Constant.isConnected(getActivity())) {
			// Emptied before each fetch because this field outlives the fragment's view, so
			// recreating the view would otherwise append the same subcategories again.
			list.clear();
			task = new getCategory().execute();
		} else
			new AlertDialogManager().showAlertDialog(getActivity(), getResources()
					.getString(R.string.alert_nointernet1), getResources()
					.getString(R.string.alert_nointernet2));
		return view;
	}

	@Override
	public void onDetach() {
		// A request still running when the screen is left would end on a fragment with no
		// activity.
		super.onDetach();
		if (task != null)
			task.cancel(true);
	}

	/*
	 * Network Call with JSON parsing
	 */
	public class getCategory extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		com.garlaren.appsdrop.constant.ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			// The HUD is shown before the request and dismissed in onPostExecute on both outcomes;
			// its cancel listener is empty, so a cancel does not stop the task.
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		/*
		 * Network call will happen
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// With lang "en", store "s1" and Category_id 7 this gives BaseUrl +
			// "en/s1/category/7.json/key=" + Constant.Key.
			String Category = Constant.BaseUrl + Savedata.lang+"/"+Constant.getSharedData(getActivity(), "Store", "")+"/category/" + Savedata.Category_id + ".json" + "/key=" + Constant.Key;

			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// The POST carries a single pair with an empty name and value; the request data is all
			// in the URL.
			pair.add(new BasicNameValuePair("", ""));
			JSONObject jo = jp.makeHttpRequest(Category, "POST", pair);
			try {
				valid = jo.getString("code");
				if (valid.equalsIgnoreCase("200")) {
					// Reads "response" by its literal name, while the article screens use
					// Key.Response; the category's title goes into Title and each subcats entry
					// becomes one map.
					JSONObject jobj=jo.getJSONObject("response");
					Title=jobj.getString("title");

					JSONArray ja = jobj.getJSONArray("subcats");
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jo1 = ja.getJSONObject(i);
						map.put("id", jo1.getInt("id"));
						map.put("title", jo1.getString("title"));
						map.put("desc", jo1.getString("desc"));
						map.put("img", jo1.getString("img"));
						list.add(map);
					}

				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {

				// No reply, or a missing key: the failure shows as the no-connection alert, and
				// subcategories already added to list are not shown.
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		/*
		 * Response will be here
		 */
		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// Runs on the UI thread and judges success against Key.Sucess; on failure the code and
			// error message are passed to the alert.
			if (valid.equalsIgnoreCase(Key.Sucess)) {

				CategoryAdapter adp = new CategoryAdapter(getActivity(), list);
				lv.setAdapter(adp);
				// The empty view is attached only on success, so the no-records text appears when
				// the server returns an empty subcats array.
				Empty.setText(getResources().getString(R.string.strNoRecordsFound));
				lv.setEmptyView(Empty);

			} else {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(), valid, error);
			}
			super.onPostExecute(result);
		}
	}
}
