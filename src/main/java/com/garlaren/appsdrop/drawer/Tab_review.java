/*
 * Fills the review page from static fields of Savedata that an earlier screen set: the average as
 * text and stars, and five bars sized against the sum of the per-star counts. A background task
 * parses the review list from the stored detail reply. The write button goes to Myaccount while no
 * token is saved, and to Review otherwise.
 */
package com.garlaren.appsdrop.drawer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.adapter.ReviewAdapter;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Review page of the app detail: the rating average and its 1 to 5 breakdown that Appdetail
 * stored, the users' reviews of the info reply, and the way into Review.
 */
public class Tab_review extends Fragment implements View.OnClickListener {
	private ListView lv;
	private Button btnWrite;
	/**
	 * Rows for ReviewAdapter, each with the keys user, review, rating and img; cleared before each
	 * fetch so a recreated view does not repeat rows.
	 */
	ArrayList<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_review, container, false);

		lv = (ListView) view.findViewById(R.id.reviewlist);
		btnWrite = (Button) view.findViewById(R.id.btnWrite);
		btnWrite.setOnClickListener(this);

		((TextView) view.findViewById(R.id.rAvg)).setText("" + Savedata.Avg);
		// A null or non-numeric average leaves the stars unset while the text still shows the raw
		// value.
		try {
			((RatingBar) view.findViewById(R.id.rbAvg)).setRating(Float.parseFloat(Savedata.Avg));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] counts = { Savedata.r1, Savedata.r2, Savedata.r3, Savedata.r4, Savedata.r5 };
		int[] bars = { R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5 };
		int[] labels = { R.id.count1, R.id.count2, R.id.count3, R.id.count4, R.id.count5 };
		// The sum of all five counts is every bar's max, so each bar shows its share; e.g. counts
		// 1,0,2,0,7 give max 10 and the 5-star bar at 7. Math.max keeps the max at 1 when there
		// are no ratings.
		int total = 0;
		for (int i = 0; i < 5; i++) {
			total += parse(counts[i]);
		}
		for (int i = 0; i < 5; i++) {
			((TextView) view.findViewById(labels[i])).setText((i + 1) + "\u2605  " + parse(counts[i]));
			ProgressBar bar = (ProgressBar) view.findViewById(bars[i]);
			bar.setMax(Math.max(total, 1));
			bar.setProgress(parse(counts[i]));
		}

		slist.clear();
		new getReviews().execute();
		return view;
	}

	/**
	 * Reads a missing or non-numeric count as 0.
	 */
	private static int parse(String count) {
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		// An empty or absent token means signed out, so sign-in comes first.
		if (Constant.getSharedData(getActivity(), "token", "").equalsIgnoreCase("")) {
			startActivity(new Intent(getActivity(), Myaccount.class));
			getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		} else {
			startActivity(new Intent(getActivity(), Review.class));
		}
	}

	class getReviews extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			JSONObject jo = Savedata.detailObj;
			try {
				// Only a reply marked valid is read; a missing key or bad entry ends the loop and
				// keeps the rows added before it.
				if (jo.getString(Key.Valid).equalsIgnoreCase(Key.Sucess)) {
					JSONArray ja = jo.getJSONObject(Key.Response).getJSONArray("reviews");
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject inObj = ja.getJSONObject(i);

						map.put("user", inObj.getString("user"));
						map.put("review", inObj.getString("review"));
						map.put("rating", inObj.getString("rating"));
						map.put("img", inObj.getString("img"));

						slist.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Set here on the main thread, once the background pass has filled the list.
			lv.setAdapter(new ReviewAdapter(getActivity(), slist));
			super.onPostExecute(result);
		}
	}
}
