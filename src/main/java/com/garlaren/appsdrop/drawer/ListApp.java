/*
 * Shows the apps of one list that was chosen on another screen. The header shows the title, the
 * type with a public or private icon, and the app count, all read from Savedata. The getApps task
 * then parses the JSON array text in Savedata.listApps on a background thread into row maps and
 * binds them to a SearchAdapter. Nothing is fetched over the network, so Savedata must be filled
 * before this activity starts; MyListProfile fills it when a row is tapped.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.adapter.SearchAdapter;
import com.garlaren.appsdrop.constant.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListApp extends Activity {
	private ListView lv;

	ImageView ivType;
	TextView listName, listType, listSoft;
	/**
	 * One map per app, keyed id, title, downloads, cat, price and imgIcon. The value type is
	 * Object because id is stored as an Integer while the rest are strings.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	String valid, error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.listapp);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
			
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null) {
			abTitle.setTextColor(Color.WHITE);	
			abTitle.setMaxLines(1);
			abTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
	
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(getResources().getString(R.string.listDetail));		

		lv = (ListView)findViewById(R.id.listapp);
		
		listName = (TextView) findViewById(R.id.tv_list_name);
		listType = (TextView) findViewById(R.id.tv_list_type);
		listSoft = (TextView) findViewById(R.id.tv_list_soft);

		listName.setText(Savedata.listTitle);
		listType.setText(Savedata.listType);
		// The count gets an " apps" suffix, so "3" is shown as "3 apps".
		listSoft.setText(Savedata.listSoft + " " + "apps");
		
		ivType = (ImageView) findViewById(R.id.ivType);
		// The match ignores case, so "Public" gets the pub icon. Any other value, such as
		// "private", gets the pri icon.
		if(Savedata.listType.equalsIgnoreCase("public"))
		{
			ivType.setImageResource(R.drawable.pub);
		}else{
			ivType.setImageResource(R.drawable.pri);
		}
		
		// Parsing runs after onCreate returns, so the list view is empty until onPostExecute binds
		// the rows.
		new getApps().execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;		
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack()
	{
		finish();
	}
	
	class getApps extends AsyncTask<Void, Void, Void>
	{
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			// The cancel listener is empty, so cancelling the HUD only closes it; the task keeps
			// running and still binds its results.
			mProgressHUD = ProgressHUD.show(ListApp.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}
		JSONArray ja;
		@Override
		protected Void doInBackground(Void... params) {

				try {
					
					// Each element needs all six keys. A missing key throws JSONException, which
					// stops the loop, and the rows already added are still shown.
					ja = new JSONArray(Savedata.listApps);
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
		                JSONObject jo1 = ja.getJSONObject(i);
		                map.put("id", jo1.getInt("id"));
		                map.put("title", jo1.getString("title"));
		                map.put("downloads", jo1.getString("downloads"));
		                map.put("cat", jo1.getString("cat"));
		                map.put("price", jo1.getString("price"));
		                map.put("imgIcon", jo1.getString("imgIcon"));
		                list.add(map);
		            }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The HUD is closed before binding, whatever the parse produced.
			mProgressHUD.dismiss();
			
			// The adapter is set only when the array has entries, so an empty list, or apps text
			// that is not a JSON array, leaves the ListView without an adapter.
			if(ja != null && ja.length()>0)
			{
				SearchAdapter adp = new SearchAdapter(ListApp.this,list);

				lv.setAdapter(adp);
			}

			super.onPostExecute(result);
		}

	}
}
