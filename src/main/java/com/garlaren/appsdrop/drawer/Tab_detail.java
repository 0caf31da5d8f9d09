/*
 * Shows the detail tab of one app by reading the already-loaded Savedata.detailObj in a background
 * task, then filling the text views, a horizontal screenshot list and a show/hide toggle for the
 * full review. When a token is stored, each resume fetches the user's alert state for
 * Savedata.App_id and labels the receive button to match. Pressing that button calls a set or
 * delete endpoint and flips the shared Appalert string between "true" and "false". The three
 * network tasks share the valid and error fields, and onDetach cancels them all. Static helpers
 * can cut the static review Rev to a number of lines and add a clickable expand or collapse label.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;
import com.garlaren.appsdrop.adapter.ScreenAdapter;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.MySpannable;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_detail extends Fragment implements View.OnClickListener{
	/**
	 * Static, so every instance shares it; each onCreateView refills it from the default display.
	 */
	public static DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Written on the background thread by the tasks and read later in their onPostExecute. valid
	 * and error are shared by every task, so each one holds whatever the last task to run wrote.
	 */
	private String valid, error, Editor, ShortRev, Pros, Cons,
							Upadate, Size, Launch, Develop, Down, Popul, RateSumm, Add, Receive;
	private HorizontalListView listscreen;
	private TextView tvEditor, tvShortReview, tvReview, tvViewMore, tvPros, tvCons, txtPros, txtCons, tvUpdated, tvSize, tvLaunch,
					tvDevelop, tvDownload, tvPopularity, tvAdd, tvReceive;
	private Button btnAdd,btnReceive;
	/**
	 * One map per screenshot, with string values under the keys "url", "width" and "height";
	 * getScreen clears it before parsing.
	 */
	ArrayList<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
	/**
	 * Static so the static click spans can load strings; onAttach sets it.
	 */
	static Activity act;
	/**
	 * Holds "" until getAlert succeeds, then the server's response, then "true" or "false" after
	 * setAlert or deleteAlert. onClick treats any value other than "true" as not subscribed.
	 */
	String Appalert="";
	/**
	 * Static because the static makeTextViewResizable reads Rev and title; both stay null until a
	 * detail is parsed. title also tags every analytics event here.
	 */
	private static String title,Rev;
	private RelativeLayout blockPopularidad, blockDescargas;
	/**
	 * Kept only so onDetach can cancel whichever of these tasks is still running.
	 */
	AsyncTask<Void, Void, Void> screen, alert, change;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
	    View view = inflater.inflate(R.layout.tab_detail, container, false); 
	    
	    listscreen = (HorizontalListView) view.findViewById(R.id.lvscreenshot);
	    
	    
	    // Must run before getScreen starts, because getScreen's onPostExecute writes to these
	    // views.
	    initComp(view);
	    
	   
	    // Its onPostExecute runs on the UI thread after this method returns, so the views already
	    // exist when they are filled.
	    screen = new getScreen().execute();
	    
	    
		return view;
	}
	
	/**
	 * Only the two buttons and the two blocks get this fragment as click listener; the blocks only
	 * log analytics events.
	 */
	private void initComp(View v){
		tvEditor = (TextView) v.findViewById(R.id.dEditor);
		tvShortReview = (TextView) v.findViewById(R.id.dShortReview);
		tvReview = (TextView) v.findViewById(R.id.dReview);
		tvViewMore = (TextView) v.findViewById(R.id.dViewMore);
		tvPros = (TextView) v.findViewById(R.id.dPros);
		txtPros = (TextView) v.findViewById(R.id.txtPros);
		tvCons = (TextView) v.findViewById(R.id.dCon);
		txtCons = (TextView) v.findViewById(R.id.txtCon);
		tvUpdated = (TextView) v.findViewById(R.id.dUpdated);
		tvSize = (TextView) v.findViewById(R.id.dSize);
		tvLaunch = (TextView) v.findViewById(R.id.dLaunch);
		tvDevelop = (TextView) v.findViewById(R.id.dDeveloper);
		tvDownload = (TextView) v.findViewById(R.id.dDownload);
		tvPopularity = (TextView) v.findViewById(R.id.dPopularity);
		tvAdd = (TextView) v.findViewById(R.id.dadd);
		tvReceive = (TextView) v.findViewById(R.id.dreceive);
		
		btnAdd = (Button) v.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		btnReceive = (Button) v.findViewById(R.id.btnReceive);
		btnReceive.setOnClickListener(this);
		

		blockPopularidad = (RelativeLayout) v.findViewById(R.id.popularidad);
		blockPopularidad.setOnClickListener(this);
		
		blockDescargas = (RelativeLayout) v.findViewById(R.id.descargas);
		blockDescargas.setOnClickListener(this);
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		act=activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// cancel(true) also interrupts the worker; a cancelled AsyncTask does not run
		// onPostExecute, so a finished request does not touch this fragment's views after detach.
		if (screen != null)
			screen.cancel(true);
		if (alert != null)
			alert.cancel(true);
		if (change != null)
			change.cancel(true);
	}
	
	@Override
	public void onResume() {
		// An empty stored token means no session, so no lookup runs. Because this check runs on
		// every resume, the label is refreshed when the user comes back after logging in.
		if(!Constant.getSharedData(getActivity(), "token", "").equalsIgnoreCase("")){
			alert = new getAlert().execute();
		}
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// Without a token both buttons open Myaccount instead. With a token, Appalert "true"
		// unsubscribes and any other value subscribes. For example, if getAlert has not finished
		// yet, Appalert is still "" and a tap calls setAlert.
		if(v == btnReceive){
			if(Constant.getSharedData(getActivity(), "token", "").equalsIgnoreCase("")){
				Intent i = new Intent(getActivity(), Myaccount.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
			else{
				if(Appalert.equalsIgnoreCase("true"))
					change = new deleteAlert().execute();
				else{
					// Only subscribing is logged; unsubscribing sends no analytics event.
					Splash.traceAnalytics("info", "recibirAlertas", title);
					change = new setAlert().execute();
				}
					
			}
		}
		else if(v == btnAdd){
			if(Constant.getSharedData(getActivity(), "token", "").equalsIgnoreCase("")){
				Intent i = new Intent(getActivity(), Myaccount.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
			else{
				Intent i = new Intent(getActivity(), MyList.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
			// Logged whether the user went to Myaccount or to MyList.
			Splash.traceAnalytics("info", "anadirLista", title);
		}
		else if(v == blockPopularidad)
			Splash.traceAnalytics("info", "popularidad", title);
		else if(v == blockDescargas)
			Splash.traceAnalytics("info", "numDescargas", title);
	}
	
	
	/**
	 * Sends a GET to the alerts set endpoint with the key parameter. On success it marks the app
	 * as subscribed and switches the label; otherwise it shows a dialog that uses valid as the
	 * title and error as the message.
	 */
	class setAlert extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// The path is built from the language, the stored Store value, the token and App_id.
			String setAlert = Constant.BaseUrl+Savedata.lang+"/"+Constant.getSharedData(getActivity(), "Store", "")+"/account/"+Constant.getSharedData(getActivity(), "token", "")+"/software/"+Savedata.App_id+"/alerts/set.json";
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(setAlert, "GET", pair);

			try {
				// If the request returns null, jo.getString throws a NullPointerException, which
				// this catch handles as a failed request.
				valid = jo.getString("code");
				// error is read only for a code other than "200"; on success it keeps whatever an
				// earlier task left there.
				if(!valid.equalsIgnoreCase("200"))
					error = jo.getString(Key.Error);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request or a bad response replaces both dialog texts with the
				// no-internet strings.
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The check uses Key.Sucess rather than the literal "200" used in doInBackground.
			if(valid.equalsIgnoreCase(Key.Sucess)){
				Appalert = "true";
				btnReceive.setText(getResources().getString(R.string.app_deleteAlerts));
			}
			else new AlertDialogManager().showAlertDialog(getActivity(), valid, error);
			
			
		}
	}
	
	/**
	 * Works the same way as setAlert but calls delete.json. On success it sets Appalert to "false"
	 * and shows the receive label again.
	 */
	class deleteAlert extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			String setAlert = Constant.BaseUrl+Savedata.lang+"/"+Constant.getSharedData(getActivity(), "Store", "")+"/account/"+Constant.getSharedData(getActivity(), "token", "")+"/software/"+Savedata.App_id+"/alerts/delete.json";
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(setAlert, "GET", pair);

			try {
				valid = jo.getString("code");
				if(!valid.equalsIgnoreCase("200"))
					error = jo.getString(Key.Error);
			} catch (Exception e) {
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(valid.equalsIgnoreCase(Key.Sucess)){
				Appalert = "false";
				btnReceive.setText(getResources().getString(R.string.app_receiveAlerts));
			}
			else new AlertDialogManager().showAlertDialog(getActivity(), valid, error);
			
			
		}
	}
	
	/**
	 * Reads the current alert state into Appalert, but only when the code is "200". A failure
	 * shows no dialog and leaves the button label unchanged.
	 */
	class getAlert extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			String getAlert = Constant.BaseUrl+Savedata.lang+"/"+Constant.getSharedData(getActivity(), "Store", "")+"/account/"+Constant.getSharedData(getActivity(), "token", "")+"/software/"+Savedata.App_id+"/alerts/get.json";
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			JSONObject jo = jp.makeHttpRequest(getAlert, "GET", pair);

			try {
				valid = jo.getString("code");
				if(valid.equalsIgnoreCase("200"))
					Appalert = jo.getString("response");
			} catch (Exception e) {
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(valid.equalsIgnoreCase(Key.Sucess)){
				// Only the exact response "false", ignoring case, gives the receive label; any
				// other response shows the delete label.
				if(Appalert.equalsIgnoreCase("false"))
					btnReceive.setText(getResources().getString(R.string.app_receiveAlerts));
				else
					btnReceive.setText(getResources().getString(R.string.app_deleteAlerts));
			}
				
			
			
		}
	}
	

	
		/**
		 * 1 means the full review is hidden and 0 means it is shown; binding the details resets it
		 * to 1.
		 */
		int more = 0;
		class getScreen extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... arg0) {  
				
				// Clearing first keeps a repeated run from adding the screenshots twice.
				slist.clear();
				JSONObject jo = Savedata.detailObj;

				// If detailObj is null or its code is not 200, the text fields stay null.
				// onPostExecute then leaves the views as they are.
				if(jo!=null){
					
					try {
						valid = jo.getString("code");
						if(valid.equalsIgnoreCase("200")){
							// Every field is read with getString, so a missing key throws at that
							// point. Fields read before it keep their new values, later ones keep
							// their old ones, and the images are parsed only after all the text
							// fields.
							JSONObject jb = jo.getJSONObject(Key.Response);
							title = jb.getString("title");
							Editor = jb.getString("reviewer");
							ShortRev = jb.getString("shortReview");
							Rev = jb.getString("review");
							Pros = jb.getString("pros");
							Cons = jb.getString("con");
							Upadate = jb.getString("updateDate");
							Size = jb.getString("size");
							Launch = jb.getString("publishDate");
							Develop = jb.getString("developer");
							Down = jb.getString("downloads");
							Popul = jb.getString("posByPop");
							RateSumm = jb.getString("nAppsInCat");
							Add = jb.getString("nUsersSavedApp");
							Receive = jb.getString("nUsersGetAlerts");

							JSONArray ja = jb.getJSONArray("images");

							for (int i = 0; i < ja.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject inObj = ja.getJSONObject(i);

								map.put("url", inObj.getString("url"));
								map.put("width", inObj.getString("width"));
								map.put("height", inObj.getString("height"));

								slist.add(map);
							}
						}
						else error = jo.getString(Key.Error);
					} catch (JSONException e) {
						e.printStackTrace();
					}   
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Receive is read last, so it is null until a detail has been read whole.
				if (Receive == null)
					return;
				// slist was filled on the background thread and is only handed to the adapter
				// here, on the UI thread.
				ScreenAdapter adp = new ScreenAdapter(getActivity(), slist);
				listscreen.setAdapter(adp);
				
				// Taps on the list only log an analytics event.
				listscreen.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Splash.traceAnalytics("info", "ampliarImagen", title);
					}
				});
				
				
				tvEditor.setText(getResources().getString(R.string.apprec)+ " "+ Editor);
				tvShortReview.setText(""+ShortRev);
				
				more = 1;
				
					
				// The full review is bound now but stays hidden until the toggle below is pressed.
				tvReview.setText(Rev);
				tvReview.setVisibility(View.GONE);
					
				tvViewMore.setText(getResources().getString(R.string.viewmore));
				// toggles the full review text
				tvViewMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(more == 1){
							more = 0;
							tvReview.setVisibility(View.VISIBLE);
							tvViewMore.setText(getResources().getString(R.string.viewless));
						}
						else{
							more = 1;
							tvReview.setVisibility(View.GONE);
							tvViewMore.setText(getResources().getString(R.string.viewmore));
						}
						
					}
				});
				

				// An empty value hides only the heading view; the text view still gets the empty
				// string.
				if(Pros.equalsIgnoreCase(""))
					tvPros.setVisibility(View.GONE);
				txtPros.setText(Pros);
				if(Cons.equalsIgnoreCase(""))
					tvCons.setVisibility(View.GONE);
				txtCons.setText(Cons);
				
				tvUpdated.setText(""+Upadate);
				tvSize.setText(""+Size);
				tvLaunch.setText(""+Launch);
				tvDevelop.setText(""+Develop);
				tvDownload.setText(""+Down);
				// Shows the rank and the category size joined by the "of" string; for example,
				// Popul "5" and RateSumm "120" give "5 <of> 120".
				tvPopularity.setText(Popul+" "+getResources().getString(R.string.of)+" "+RateSumm);
				// The counters are hidden when they are "" or "0". The text is set either way, so
				// a hidden view still holds, for example, "0   " followed by the people-added
				// string.
				if(Add.equalsIgnoreCase(""))
					tvAdd.setVisibility(View.GONE);
				if(Receive.equalsIgnoreCase(""))
					tvReceive.setVisibility(View.GONE);
				if(Add.equalsIgnoreCase("0"))
					tvAdd.setVisibility(View.GONE);
				tvAdd.setText(Add +"   "+ getResources().getString(R.string.people_added_it));
				if(Receive.equalsIgnoreCase("0"))
					tvReceive.setVisibility(View.GONE);
				tvReceive.setText(Receive+"   "+ getResources().getString(R.string.are_receiving_it));


				super.onPostExecute(result);
			}
		}


		// Truncates the review text after layout and appends a clickable expand/collapse label
		public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

			// The first call keeps the full text in the tag, and every later expand or collapse
			// restores the text from that tag.
			if (tv.getTag() == null) {
				tv.setTag(tv.getText());
			}
			ViewTreeObserver vto = tv.getViewTreeObserver();
			// Line ends are known only after layout. The listener removes itself on its first
			// callback, so each call truncates once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					ViewTreeObserver obs = tv.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
					// maxLine 0 keeps only the first line. With the first line ending at index 40
					// and a 9-character label, Rev.subSequence(0, 32) is kept, followed by a space
					// and the label.
					if (maxLine == 0) {
						int lineEndIndex = tv.getLayout().getLineEnd(0);
						String text = Rev.subSequence(0,lineEndIndex - expandText.length() + 1) + " " + expandText;
						tv.setText(text);
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						// The text goes through Html.fromHtml, so the label is found in the
						// rendered plain text before the span is attached.
						tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,viewMore), TextView.BufferType.SPANNABLE);
					}
					else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
						int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
						String text = Rev.subSequence(0,lineEndIndex - expandText.length() + 1) + " " + expandText;
						tv.setText(text);
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,viewMore), TextView.BufferType.SPANNABLE);
					} else {
						int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
						String text = Rev.subSequence(0, lineEndIndex) + " " + expandText;
						tv.setText(text);
						tv.setMovementMethod(LinkMovementMethod.getInstance());	
						tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,viewMore), TextView.BufferType.SPANNABLE);
						
						Splash.traceAnalytics("info", "verMas", title);
					}
				}
			});

		}

		/**
		 * Attaches a MySpannable to the first occurrence of the label; if the text does not
		 * contain the label, the builder comes back without a span. A click restores the text from
		 * the tag and re-runs makeTextViewResizable: expanding passes -1 with the view-less label,
		 * and collapsing passes 3 with the view-more label.
		 */
		private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
			String str = strSpanned.toString();
			SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

			if (str.contains(spanableText)) {

				
				ssb.setSpan(new MySpannable(false){
					@Override
					public void onClick(View widget) {
						if (viewMore) {
							tv.setLayoutParams(tv.getLayoutParams());
							tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
							tv.invalidate();
							// Uses the static act because this anonymous span belongs to a static
							// method and has no fragment context.
							makeTextViewResizable(tv, -1, act.getResources().getString(R.string.viewless), false);
						} else {
							tv.setLayoutParams(tv.getLayoutParams());
							tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
							tv.invalidate();
							makeTextViewResizable(tv, 3, act.getResources().getString(R.string.viewmore), true);
						}

					}
				}, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

			}
			return ssb;
		}
	}
