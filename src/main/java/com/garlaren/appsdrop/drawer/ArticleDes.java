/*
 * Shows one blog article with its related articles. onCreate sets up the action bar and, when
 * online, starts getArticles. getArticles builds the article URL from Savedata.lang, the saved
 * "Store" value and Savedata.Article_id. It parses the JSON on a background thread into the
 * activity's fields and the task's own rows, then puts the rows in the shared list and fills the
 * views and a blogAdapter in onPostExecute. Tapping a related row writes its id into
 * Savedata.Article_id and runs getArticles again, so the same screen reloads with the new article.
 * The list view sits inside a ScrollView, and setListViewHeightBasedOnChildren stretches it so all
 * rows show at once.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.garlaren.appsdrop.constant.TextViewEx;
import com.garlaren.appsdrop.il.imgldr;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDes extends Activity {

	/**
	 * Filled by getArticles on the background thread and read in onPostExecute; valid holds the
	 * response "code", and error holds the server's message when that code is not "200".
	 */
	private String valid, error, date, title, img, description, author,
			authorImg;
	private int id;
	imgldr imgldr;
	/**
	 * Related articles, one map per entry with keys id, date, title, description, author, img and
	 * authorImg; blogAdapter keeps this same list, so clearing it also empties the adapter's data.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private TextViewEx tv;
	private ListView lv;
	private TextView Title, Auther, blgdate;
	private ImageView Icon;
	private ScrollView blgview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.blog);

		blgview = (ScrollView) findViewById(R.id.blgview);

		lv = (ListView) findViewById(R.id.bloglist);
		tv = (TextViewEx) findViewById(R.id.blogdescription);
		Title = (TextView) findViewById(R.id.blgTitle);
		Auther = (TextView) findViewById(R.id.blgAuther);
		blgdate = (TextView) findViewById(R.id.blgDate);
		Icon = (ImageView) findViewById(R.id.blgimg);
		imgldr = new imgldr(this);

		// Looks up the platform's own action bar title view by name so its text can be made white;
		// the id is resolved at run time because it is not part of R.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);
		getActionBar().setTitle(getResources().getString(R.string.drawer_art));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);

		/*
		 * Checking for internet connectivity Api call will happen only if we
		 * have internet Else an alert to ON Internet Will open
		 */
		if (Constant.isConnected(this))
			task = new getArticles().execute();
		else
			new AlertDialogManager().showAlertDialog(this, getResources()
					.getString(R.string.alert_nointernet1), getResources()
					.getString(R.string.alert_nointernet2));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
		// activity.
		case android.R.id.home:
			goBack();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {

		finish();
	}

	/*
	 * To avoid scrollable listview
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// The list's current width is used with UNSPECIFIED mode and passed as the width spec to
		// every row's measure call.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row is passed back as convertView, but blogAdapter always inflates a
			// new row, so only the first row gets the layout params set below.
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds 170 pixels per row, plus the measured row heights, plus count + 1 dividers; for 3
		// rows of 100 each and a divider of 2 this gives 510 + 300 + 8 = 818.
		params.height = (170 * listAdapter.getCount()) + totalHeight + (listView
				.getDividerHeight() * (listAdapter.getCount() + 1));

		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/*
	 * Network Call with JSON parsing
	 */
	AsyncTask<Void, Void, Void> task;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null)
			task.cancel(true);
	}

	public class getArticles extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		com.garlaren.appsdrop.constant.ProgressHUD mProgressHUD;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected void onPreExecute() {
			// The HUD is shown before the request and dismissed in onPostExecute on every outcome;
			// its cancel listener is empty, so cancelling does not stop the task.
			mProgressHUD = ProgressHUD.show(ArticleDes.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With lang "en", store "s1" and Article_id 5 this gives BaseUrl +
			// "en/s1/blog/article/5.json".
			String url = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(ArticleDes.this, "Store", "")
					+ "/blog/article/" + Savedata.Article_id + ".json";

			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// The API key is sent as a "key" parameter of the GET request, whereas the list
			// screens append it to the path.
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(url, "GET", pair);
			try {
				valid = jo.getString("code");
				// Only a "200" code is parsed; any other code leaves the article fields as they
				// were and stores the server's error message.
				if (valid.equalsIgnoreCase("200")) {

					JSONObject jb = jo.getJSONObject(Key.Response);

					id = jb.getInt("id");
					date = jb.getString("date");
					title = jb.getString("title");
					description = jb.getString("description");
					img = jb.getString("img");
					authorImg = jb.getString("authorImg");
					author = jb.getString("author");

					// Each related entry is gathered in the task's own rows as one map; onPostExecute
					// puts them in place of list on the UI thread.
					JSONArray ja = jb.getJSONArray("related");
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
						Log.e("ID", "" + jo1.getInt("id"));
						rows.add(map);
					}

				} else {
					error = jo.getString(Key.Error);

				}
			} catch (Exception e) {

				// No reply, or a missing key: the failure shows as the no-connection alert, and
				// the list and views keep the article shown before.
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// Runs on the UI thread and judges success against Key.Sucess; on failure the code and
			// error message are passed to the alert.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				tv.setText("" + description);
				Title.setText("" + title);
				blgdate.setText("" + date);
				Auther.setText("" + author);
				// The main image goes through imgldr, while related rows use the shared Universal
				// Image Loader instance.
				imgldr.DisplayImage(img, Icon);
				// blgview is made visible only here, after a successful load.
				blgview.setVisibility(View.VISIBLE);

				list.clear();
				list.addAll(rows);
				blogAdapter adp = new blogAdapter(ArticleDes.this, list);
				lv.setAdapter(adp);
				// Must come after setAdapter, because the height is computed from the adapter's
				// rows.
				setListViewHeightBasedOnChildren(lv);
			} else {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ArticleDes.this, valid, error);
			}
			super.onPostExecute(result);
		}

	}

	public class blogAdapter extends BaseAdapter {
		Context context;
		ArrayList<HashMap<String, Object>> data;
		LayoutInflater inflater;
		/**
		 * Shared by all rows and overwritten on every getView call, so it holds only the row drawn
		 * last.
		 */
		HashMap<String, Object> resultp = new HashMap<String, Object>();

		public blogAdapter(Context context,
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
			// Returns no item and every id is 0; rows are read straight from data by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is never reused: every call inflates a fresh row.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.raw_article, parent,
					false);

			TextView Title = (TextView) itemView.findViewById(R.id.blogTitle);
			TextView Desc = (TextView) itemView.findViewById(R.id.blogDes);
			TextView Date = (TextView) itemView.findViewById(R.id.blogDate);
			ImageView Icon = (ImageView) itemView.findViewById(R.id.blogIcon);
			resultp = data.get(position);

			Title.setText(resultp.get("title") + "");
			Desc.setText(resultp.get("description") + "");
			Date.setText(resultp.get("date") + "");

			ImageLoader imageLoader = ImageLoader.getInstance();
			// Rounded corners of radius 10, R.drawable.small while loading and for an empty or
			// failed URL, and caching on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(10))
					.showStubImage(R.drawable.small)
					.showImageForEmptyUri(R.drawable.small)
					.showImageOnFail(R.drawable.small).cacheOnDisc().build();
			imageLoader.displayImage(resultp.get("img") + "", Icon, options);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Re-reads the map for this row's own position, since resultp may by now hold
					// a row drawn later; the id was stored by getInt as an Integer, so the cast
					// holds.
					resultp = data.get(position);
					Savedata.Article_id = (Integer) resultp.get("id");
					task = new getArticles().execute();

				}
			});
			return itemView;
		}
	}
}
