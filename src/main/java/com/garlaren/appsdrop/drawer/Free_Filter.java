/*
 * Loads the subcategories of the category in Savedata.Category_id and either lists them or, when
 * the server returns none, opens Tab2 straight away. onCreateView sets the action bar title from
 * Savedata.CatName. If a connection is available it starts getCategory; otherwise it shows the
 * no-connection alert and requests nothing. getCategory fetches and parses the reply on the worker
 * thread, filling the shared list. Then, on the main thread, it either starts Tab2 or binds
 * CateAdapter. Tapping a row stores that subcategory's id and title in Savedata and opens Tab1.
 */
package com.garlaren.appsdrop.drawer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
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

public class Free_Filter extends Fragment {
	private ListView lv;
	/**
	 * The running request, kept so onDetach can cancel it.
	 */
	AsyncTask<Void, Void, Void> task;

	String valid;

	String error;

	/**
	 * Category title read from the response.
	 */
	String Title;

	TextView Empty;

	/**
	 * One map per subcategory with id, title, desc and img; cleared before each request so a new
	 * view does not show duplicates.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.categories, container, false);
		lv = (ListView) view.findViewById(R.id.categorylist);
		
		Empty=(TextView)view.findViewById(R.id.empty);

		setTitle();
		// With no connection the list stays empty and no adapter is bound.
		if (Constant.isConnected(getActivity())) {
			list.clear();
			task = new getCategory().execute();
		} else {
			new AlertDialogManager().showAlertDialog(getActivity(),
					getResources().getString(R.string.alert_nointernet1),
					getResources().getString(R.string.alert_nointernet2));
		}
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

	private void setTitle() {

		getActivity().getActionBar().setTitle(Savedata.CatName);

	}

	/**
	 * Unlike the paged lists, this task parses in doInBackground, so list, valid, error and Title
	 * are written on the worker thread and read in onPostExecute.
	 */
	public class getCategory extends AsyncTask<Void, Void, Void> {

		ProgressHUD mProgressHUD;

		private ProgressDialog pd = null;
		JSONArray ja;

		@Override
		protected void onPreExecute() {
			// The cancel listener does nothing, so cancelling the HUD does not stop the task.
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

			// Path: language, saved Store preference, then Savedata.Category_id followed by .json.
			String Category = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.Category_id + ".json/key="
					+ Constant.Key;

			JSONParser jp = new JSONParser();

			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();

			// The request carries a single empty name and value pair.
			pair.add(new BasicNameValuePair("", ""));

			JSONObject jo = jp.makeHttpRequest(Category, "POST", pair);

			try {

				// The raw "code" value is kept in valid and compared with "200" here.
				valid = jo.getString("code");
				if (valid.equalsIgnoreCase("200")) {

					JSONObject jobj = jo.getJSONObject("response");
					Title = jobj.getString("title");
					// getJSONArray throws rather than returning null, so a missing subcats key
					// leaves ja null and ends in the catch below.
					ja = jobj.getJSONArray("subcats");

					if (ja != null) {
						int count = ja.length();

						// With count 0 nothing is added, and ja stays an empty array, which
						// onPostExecute treats as having no subcategories.
						if (count > 0) {

							for (int i = 0; i < count; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jo1 = ja.getJSONObject(i);

								map.put("id", jo1.getInt("id"));
								map.put("title", jo1.getString("title"));
								map.put("desc", jo1.getString("desc"));
								map.put("img", jo1.getString("img"));

								// Rows are added one by one, so if a later row lacks a key, the
								// earlier rows remain in list when the catch runs.
								list.add(map);
							}
						}
					}

				} else {

					// When the code is not "200", ja stays null, so onPostExecute cannot take the
					// no-subcategory path.
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {
				// Both texts are replaced together, so the alert below shows the no-connection
				// title and message.
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// valid holds the no-connection text if the request returned nothing or "code" was
			// missing.
			mProgressHUD.dismiss();

			// This branch compares valid with Key.Sucess; any other value shows the alert with
			// valid as title and error as message.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// No subcategories: go straight to the app tabs
				if (ja != null && ja.length() == 0) {

					// Every branch of this chain, including the final else, starts Tab2, so the
					// value of Savedata.from1 does not change the result.
					if (Savedata.from1 == 1) {

						Intent i = new Intent(getActivity(), Tab2.class);
						startActivity(i);

					} else if (Savedata.from1 == 2) {

						Intent i = new Intent(getActivity(), Tab2.class);
						startActivity(i);

					} else if (Savedata.from1 == 3) {

						Intent i = new Intent(getActivity(), Tab2.class);
						startActivity(i);

					}

					else if (Savedata.from1 == 4) {

						Intent i = new Intent(getActivity(), Tab2.class);
						startActivity(i);

					} else if (Savedata.from1 == 5) {

						Intent i = new Intent(getActivity(), Tab2.class);
						startActivity(i);

					}

					else if (Savedata.from1 == 6) {

						Intent i = new Intent(getActivity(), Tab2.class);
						startActivity(i);

					}

					else {

						Intent i = new Intent(getActivity(), Tab2.class);
						startActivity(i);

					}

				} else {

					// The empty view shows no_subcategories only when list is empty.
					CateAdapter adp = new CateAdapter(getActivity(), list);
					// A fresh CateAdapter wraps the same list object the task filled.
					lv.setAdapter(adp);
					Empty.setText(getResources().getString(R.string.no_subcategories));
					lv.setEmptyView(Empty);

				}
			} else {
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Binds subcategory maps to raw_category rows, each with a title, a rounded icon and its own
	 * click handler.
	 */
	public class CateAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, Object>> data;
		/**
		 * One field shared by all rows and overwritten on each getView, so after binding it holds
		 * whichever row was drawn last.
		 */
		HashMap<String, Object> resultp = new HashMap<String, Object>();

		public CateAdapter(Context context,
				ArrayList<HashMap<String, Object>> arraylist) {

			this.context = context;
			data = arraylist;

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row view is inflated on every call; convertView is not reused.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.raw_category, parent,
					false);
			TextView Title = (TextView) itemView.findViewById(R.id.catTitle);
			ImageView Icon = (ImageView) itemView.findViewById(R.id.catIcon);

			resultp = data.get(position);
			// Appending "" turns a missing title into the text "null" instead of throwing.
			Title.setText(resultp.get("title") + "");
			
			ImageLoader imageLoader1 = ImageLoader.getInstance();

			// Rounded corners with a radius of 10, ic_launcher as the placeholder while loading,
			// for an empty URL and on failure, and disk caching.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(10))
					.showStubImage(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher).cacheOnDisc()
					.build();

			// As with the title, a missing img becomes the string "null", which falls to the
			// failure image.
			imageLoader1.displayImage(resultp.get("img") + "", Icon, options);

			// Clicks are handled on each row view, which is why getItem and getItemId can return
			// null and 0.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Looks the row up again by the captured position, because resultp may by now
					// hold another row from a later getView.
					resultp = data.get(position);
					// The id was stored with getInt, so the map holds an Integer and the cast
					// succeeds.
					Savedata.Category_id = (Integer) resultp.get("id");
					Log.e("FFFFFFFFFFFFFFFFFFFFFFFF", Savedata.Category_id + "");
					Savedata.CatName = resultp.get("title") + "";
					// tabId1 gets the same id as Category_id before Tab1 is started.
					Savedata.tabId1 = Savedata.Category_id;

					Intent i = new Intent(context, Tab1.class);
					context.startActivity(i);

				}
			});

			return itemView;
		}

	}

}
