/*
 * Fetches the subcategories of the category in Savedata.tabId3 and shows them as a tappable list
 * with rounded icons. onCreateView sets the action bar title from Savedata.CatName and, when a
 * connection is present, starts getCategory. Its doInBackground posts to the category endpoint and
 * appends one map per subcategory to the fragment's list. Its onPostExecute then binds a
 * CateAdapter over that list, or shows the empty text and calls Tab3.setAll when the array is
 * empty, or shows an alert. Tapping a row writes that row's id and title into Savedata and opens
 * Tab2.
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

public class Free_Filter3 extends Fragment {
	private ListView lv;
	AsyncTask<Void, Void, Void> task;
	/**
	 * Filled by getCategory on the background thread, then handed to CateAdapter, which keeps a
	 * reference to this same list object.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/**
	 * error holds the alert message; valid holds the response code, or the no-connection title
	 * after any failure.
	 */
	String error;
	String valid;
	String Title;
	TextView Empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.categories, container, false);
		lv = (ListView) view.findViewById(R.id.categorylist);
		Empty = (TextView) view.findViewById(R.id.empty);
		setTitle();
		if (Constant.isConnected(getActivity())) {
			// doInBackground only appends, so clearing first keeps a recreated view from showing
			// each row twice.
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

	// Get Category Id and Sub Category Id
	public class getCategory extends AsyncTask<Void, Void, Void> {
		JSONArray ja;

		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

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
			// With a tabId3 of 7 the path ends in /category/7.json/key= followed by Constant.Key;
			// language and the stored Store value come before it.
			String Category = Constant.BaseUrl
					+ Savedata.lang
					+ "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/" + Savedata.tabId3 + ".json/key="
					+ Constant.Key;
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("", ""));
			// If the request yields null, the getString call below throws, and the catch turns
			// that into the no-connection alert.
			JSONObject jo = jp.makeHttpRequest(Category, "POST", pair);
			try {
				valid = jo.getString("code");
				// Only code 200 is parsed; any other code takes its message from the Key.Error
				// field of the same object.
				if (valid.equalsIgnoreCase("200")) {
					JSONObject jobj = jo.getJSONObject("response");
					Title = jobj.getString("title");
					// A missing or non-array subcats field throws JSONException, which the catch
					// handles like a network failure.
					ja = jobj.getJSONArray("subcats");
					if (ja != null) {
						int count = ja.length();
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jo1 = ja.getJSONObject(i);
								// id is stored as an Integer, which the click handler casts back;
								// title, desc and img are stored as strings.
								map.put("id", jo1.getInt("id"));
								map.put("title", jo1.getString("title"));
								map.put("desc", jo1.getString("desc"));
								map.put("img", jo1.getString("img"));
								list.add(map);
							}
						}
					}
				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network and parsing failures alike end with the same no-connection title and
				// message.
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// valid holds the no-connection text if the request or the "code" lookup failed.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				// An empty subcats array shows the no-subcategories text and calls Tab3.setAll;
				// all seven from1 branches below do exactly this, whatever from1 holds.
				if (ja != null && ja.length() == 0) {
					if (Savedata.from1 == 1) {
						Empty.setText(getResources().getString(
								R.string.no_subcategories));
						lv.setEmptyView(Empty);
						Tab3.setAll();
					} else if (Savedata.from1 == 2) {
						Empty.setText(getResources().getString(
								R.string.no_subcategories));
						lv.setEmptyView(Empty);
						Tab3.setAll();
					} else if (Savedata.from1 == 3) {
						Empty.setText(getResources().getString(
								R.string.no_subcategories));
						lv.setEmptyView(Empty);
						Tab3.setAll();
					} else if (Savedata.from1 == 4) {
						Empty.setText(getResources().getString(
								R.string.no_subcategories));
						lv.setEmptyView(Empty);
						Tab3.setAll();
					} else if (Savedata.from1 == 5) {
						Empty.setText(getResources().getString(
								R.string.no_subcategories));
						lv.setEmptyView(Empty);
						Tab3.setAll();
					} else if (Savedata.from1 == 6) {
						Empty.setText(getResources().getString(
								R.string.no_subcategories));
						lv.setEmptyView(Empty);
						Tab3.setAll();
					} else {
						Empty.setText(getResources().getString(
								R.string.no_subcategories));
						lv.setEmptyView(Empty);
						Tab3.setAll();
					}
				} else {
					// The empty view is set here as well, so the no-subcategories text appears if
					// the adapter has no rows.
					CateAdapter adp = new CateAdapter(getActivity(), list);
					lv.setAdapter(adp);
					Empty.setText(getResources().getString(
							R.string.no_subcategories));
					lv.setEmptyView(Empty);
				}
			} else {
				// valid becomes the dialog title and error its message.
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Binds each map to a raw_category row showing its title and icon; getItem and getItemId
	 * return fixed placeholders, so rows are identified only by position.
	 */
	public class CateAdapter extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, Object>> data;
		LayoutInflater inflater;
		HashMap<String, Object> resultp = new HashMap<String, Object>();

		public CateAdapter(Context context,
				ArrayList<HashMap<String, Object>> arraylist) {
			this.context = context;
			data = arraylist;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no row views are
			// reused.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.raw_category, parent, false);
			TextView Title = (TextView) vi.findViewById(R.id.catTitle);
			ImageView Icon = (ImageView) vi.findViewById(R.id.catIcon);
			resultp = data.get(position);
			Title.setText("" + resultp.get("title"));
			ImageLoader iml = ImageLoader.getInstance();
			// Icons get 10-pixel rounded corners and are cached on disc; the launcher icon is
			// shown while loading, for an empty URI and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(10))
					.showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
							.showImageOnFail(R.drawable.ic_launcher).cacheOnDisc().build();
			iml.displayImage(resultp.get("img") + "", Icon,
					options);
			vi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The row is read again at click time because resultp is shared by all rows
					// and holds whichever row was bound last.
					resultp = data.get(position);
					Savedata.Category_id = (Integer) resultp.get("id");
					Log.e("WWWWWWWWWWWWW",Savedata.Category_id+"");
					Savedata.CatName = "" + resultp.get("title");
					// No extras are put on the intent; the chosen id and title travel only through
					// the Savedata fields set above.
					Intent i = new Intent(getActivity(), Tab2.class);
					startActivity(i);
				}
			});
			return vi;
		}
	}

}
