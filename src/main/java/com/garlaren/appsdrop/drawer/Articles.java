/*
 * Fragment that lists the articles of blog category 0. onCreateView inflates the list and, when
 * online, starts getArticles. getArticles sends a POST to a URL built from Savedata.lang, the
 * saved "Store" value and the API key, then parses the response array into list. On the UI thread
 * it hands list to an ArticleAdapter. When there is no connection or the server returns a
 * non-success code, an alert is shown instead.
 */
package com.garlaren.appsdrop.drawer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.adapter.ArticleAdapter;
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

public class Articles extends Fragment {

	public Articles() {

	}

	/*
	 * Declaring Global Variables
	 */
	String valid, error;
	AsyncTask<Void, Void, Void> task;
	/**
	 * One map per article with keys id, date, title, description, author, img and authorImg;
	 * getArticles appends to it and the adapter receives this same list.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.articles, container, false);
		lv = (ListView) view.findViewById(R.id.articlelist);
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.drawer_art));

		// Emptied here because this field outlives the fragment's view, so a recreated view would
		// otherwise show every article again.
		list.clear();

		/*
		 * Checking for internet connectivity Api call will happen only if we
		 * have internet Else an alert to ON Internet Will open
		 */
		if (Constant.isConnected(getActivity()))
			task = new getArticles().execute();
		else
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
	public class getArticles extends AsyncTask<Void, Void, Void> {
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
			Log.e("language", Savedata.lang);
			// The key is appended to the path; with lang "en" and store "s1" this gives BaseUrl +
			// "en/s1/blog/category/0/list.json/key=" + Constant.Key.
			String Article = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/blog/category/0/list.json" + "/key=" + Constant.Key;

			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// The POST carries a single pair with an empty name and value; everything the request
			// needs is in the URL.
			pair.add(new BasicNameValuePair("", ""));
			JSONObject jo = jp.makeHttpRequest(Article, "POST", pair);
			try {
				valid = jo.getString("code");
				// Only "200" is parsed, and here Key.Response holds a JSON array of articles
				// rather than a single object.
				if (valid.equalsIgnoreCase("200")) {
					JSONArray ja = jo.getJSONArray(Key.Response);

					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jo1 = ja.getJSONObject(i);
						map.put("id", jo1.getInt("id"));
						map.put("date", jo1.getString("date"));
						map.put("title", jo1.getString("title"));
						map.put("description", jo1.getString("description"));
						map.put("author", jo1.getString("author"));
						map.put("img", jo1.getString("img"));
						map.put("authorImg", jo1.getString("authorImg"));
						list.add(map);
					}

				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {

				// No reply, or a missing key: the failure shows as the no-connection alert, and
				// the articles already added to list are not shown.
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// Runs on the UI thread; on success the whole list goes to ArticleAdapter, otherwise
			// the code and error message are passed to the alert.
			if (valid.equalsIgnoreCase(Key.Sucess)) {

				ArticleAdapter adp = new ArticleAdapter(getActivity(), list);
				lv.setAdapter(adp);

			} else {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(), valid, error);
			}
			super.onPostExecute(result);
		}
	}
}
