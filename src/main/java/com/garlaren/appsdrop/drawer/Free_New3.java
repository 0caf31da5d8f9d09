/*
 * Shows a paged list of newly added apps for the category in Savedata.tabId3. Each request is a
 * POST to a JSON endpoint for ten rows per page. onCreateView wires the list and runs the first
 * request only when Savedata.in is 0. When scrolling reaches the adapter's last row and no load is
 * running, page goes up and getAll runs again. getAll shows a progress HUD, posts in the
 * background, then on the UI thread parses the response into list, rebuilds the adapter and
 * restores the scroll position. list, page, isLoading and adp are shared by the scroll code and
 * the task.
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

public class Free_New3 extends Fragment implements AbsListView.OnScrollListener 
{
	
	private TextView Empty;
	private ListView lv;
	SearchAdapter adp;
	String valid, error;
	/**
	 * Rows from every loaded page pile up here. Each row maps id, title, downloads, cat, price and
	 * imgIcon, and the list is cleared only in onCreateView.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Starts at 1 and is increased before each follow-up request, so the second request asks for
	 * page 2.
	 */
	int page = 1;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	private int currentScrollState;
	/**
	 * Set true when a next-page request starts and reset after a non-empty follow-up page is
	 * shown. It stays true after an empty page, which stops further page requests.
	 */
	boolean isLoading = false;
	AsyncTask<Void, Void, Void> task;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.freeapp_filter, container, false);

		lv = (ListView) view.findViewById(R.id.list);
		
		lv.setOnScrollListener(this);

		Empty = (TextView) view.findViewById(R.id.empty);
		
		
		// When Savedata.in is nonzero, no request is made here and list keeps whatever rows it
		// already holds.
		if (Savedata.in==0) {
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

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// These values are kept so onPostExecute can put the list back at the same first visible
		// row after the adapter is replaced.
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		// The check runs on every scroll state change, including the change back to idle.
		this.isScrollCompleted();
	}

	// Loads the next page once the last item is visible
	private void isScrollCompleted() {
	    
		// Example: after two pages, adp.getCount() - 1 is 19. When row 19 is the last visible row
		// and no load is running, page goes from 2 to 3. adp is assigned only in onPostExecute, so
		// this compares against the adapter built from the last loaded page.
		if (adp != null && lv.getLastVisiblePosition() == adp.getCount() - 1  && !isLoading) {
			
				// The flag is raised before execute, so further scroll events during the request
				// do not start overlapping loads.
				isLoading = true;
				page += 1;
				task = new getAll().execute();

		}
	}

	/**
	 * One instance per request. Fields set in doInBackground are read in onPostExecute on the UI
	 * thread.
	 */
	class getAll extends AsyncTask<Void, Void, Void> {

	
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;
		JSONObject jo;
		JSONArray ja;
		String temp;

		protected void onPreExecute() {
			// The HUD stays up until onPostExecute dismisses it.
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", ""+page));
			// Page size is fixed at 10 rows, the step the paging arithmetic above assumes.
			pair.add(new BasicNameValuePair("nResults", "10"));

			
			if (Savedata.isGame==1) {
				// The filter value carries its own leading "&type=games" and is sent only when
				// Savedata.isGame is 1.
				pair.add(new BasicNameValuePair("filters", "&type=games"));
			}
			
			// The URL is built as BaseUrl, language, "/", the stored "Store" value (default
			// empty), "/category/", tabId3, "/appsNew.json/key=", and the key.
			String Allapi = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/category/"+Savedata.tabId3+"/appsNew.json/key=" + Constant.Key;

			
			
			// Only the network call runs off the UI thread. All JSON parsing happens later in
			// onPostExecute.
			jo = jp.makeHttpRequest(Allapi, "POST", pair);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();

			try {
				// A JSONException from any missing field ends parsing, and the rows read from
				// earlier items are dropped.
				valid = jo.getString(Key.Valid);
				
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					
					ja = jo.getJSONArray(Key.Response);
					// temp keeps the raw text of the response array, so an empty page can be
					// spotted below by comparing it with "[]".
					temp = jo.getString(Key.Response);

				
					if (ja!=null) {
						
						int len = ja.length();
						if (len>0) {
						// The page joins the list only once each of its rows has been read.
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < len; i++) {
							HashMap<String, Object> hm = new HashMap<String, Object>();
							JSONObject e = ja.getJSONObject(i);
						
							
							hm.put("id", e.getInt("id"));
							hm.put("title", e.getString("title"));
							hm.put("downloads", e.getString("downloads"));
							hm.put("cat", e.getString("cat"));
							hm.put("price", e.getString("price"));
							hm.put("imgIcon", e.getString("imgIcon"));
								
							rows.add(hm);
						}
						list.addAll(rows);
						
					}
				}

				}else {
					// The server's error text is kept for the alert shown below.
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

				// There are three outcomes. An empty page sets the no-apps message and keeps
				// isLoading true. A follow-up page rebuilds the adapter and restores the position.
				// A first page builds the adapter at the recorded first row.
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					if(temp.equalsIgnoreCase("[]"))
					{
					    // Leaving the flag raised makes isScrollCompleted skip every later
					    // request, so paging stops at the first empty page.
					    isLoading = true;
						adp = new SearchAdapter(getActivity(), list);
						lv.setAdapter(adp);
						lv.setSelectionFromTop(currentFirstVisibleItem, 0);
						Empty.setText(getResources().getString(R.string.no_apps));
						lv.setEmptyView(Empty);
					}else{
						 if (isLoading==true) {
							 // onPostExecute already runs on the UI thread, so runOnUiThread runs
							 // this Runnable at once.
							 getActivity().runOnUiThread(new Runnable() {
			                        public void run() {

			                        	adp = new SearchAdapter(getActivity(), list);
				    					lv.setAdapter(adp);
				    					adp.notifyDataSetChanged();
				    					// The second argument is a pixel offset from the top.
				    					// Example: with 7 rows visible, the first visible row is
				    					// placed 6 pixels down.
				    					lv.setSelectionFromTop(
				    							currentFirstVisibleItem,
				    							currentVisibleItemCount - 1);
				    					// Lowering the flag lets the next scroll to the end load
				    					// another page.
				    					isLoading = false;
			    			        		
			                        }
					 });
					}else{
						getActivity().runOnUiThread(new Runnable() {
	                        public void run() {
	             
	                        	adp = new SearchAdapter(getActivity(), list);
		    					lv.setAdapter(adp);
		    					lv.setSelectionFromTop(currentFirstVisibleItem,0);
		    					Empty.setText(getResources().getString(R.string.no_apps));
								lv.setEmptyView(Empty);
		    					
	                        }});
				
					}
					}
				} else {
					// Shown whenever valid is not the success value, with the server's valid and
					// error strings or the no-connection text; a failed later page is asked for
					// again on the next scroll.
					if (isLoading) {
						isLoading = false;
						page--;
					}
					AlertDialogManager alert = new AlertDialogManager();
					alert.showAlertDialog(getActivity(),
							valid, error);
				}
				super.onPostExecute(result);

		}


	}
	
}
