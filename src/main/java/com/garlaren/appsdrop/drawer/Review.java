/*
 * Lets a signed-in user rate, or rate and review, the app identified by Savedata.App_id. The
 * rating bar keeps rate as a whole-number string, starting at "1". The send action posts the
 * rating alone when the review text is empty and both rating and text otherwise, each through its
 * own AsyncTask. Both tasks build their URL from the language, the stored "Store" and "token"
 * values and the app id. They write valid and error in the background and then either finish the
 * screen or show an alert.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Review extends Activity {
	private RatingBar ratingBar;
	/**
	 * Sent as-is if the user never touches the rating bar.
	 */
	private String rate = "1";
	private String valid, error, reviewText;
	private EditText edReview;
	private ImageView ivBack;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar feature has to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.setreview);
		// Looks up the platform's own action-bar title view by name so its text can be turned
		// white. When the lookup finds nothing, title is null and the colour is skipped.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView title = (TextView) findViewById(titleId);
		if (title != null)
			title.setTextColor(Color.WHITE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));

		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(getResources().getString(R.string.create_review));
		initComp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;

		// An empty review picks the rating-only request; any text picks the combined one.
		// Connectivity is checked before either request starts.
		case R.id.action_send:
			reviewText = edReview.getText().toString();
			if (reviewText.equalsIgnoreCase("")) {
				if (!Constant.isConnected(getApplicationContext()))
					new AlertDialogManager().showAlertDialog(
							Review.this,
							getResources().getString(R.string.alert_nointernet1),
							getResources()
									.getString(R.string.alert_nointernet2));
				else {
					new setAppRate().execute();
				}
			} else {
				if (!Constant.isConnected(getApplicationContext()))
					new AlertDialogManager().showAlertDialog(
							Review.this,
							getResources().getString(R.string.alert_nointernet1),
							getResources()
									.getString(R.string.alert_nointernet2));
				else {
					new setAppReview().execute();
				}
			}
			break;
		default:
			break;
		}
		// Runs for every item after the local handling, including home and send.
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		finish();
	}

	private void initComp() {
		edReview = (EditText) findViewById(R.id.edReview);
		ratingBar = (RatingBar) findViewById(R.id.rbsetter);

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The cast drops any fraction, so a rating of 3.5 is sent as "3".
				rate = "" + (int) rating;

			}
		});

	}

	class setAppRate extends AsyncTask<Void, Void, Void> {
		/**
		 * Field initialisers run when the task is constructed on the UI thread, so the token and
		 * app id are read at the moment send is pressed.
		 */
		String AppRate = Constant.BaseUrl
				+ Savedata.lang
				+ "/"
				+ Constant.getSharedData(Review.this, "Store", "")
				+ "/account/"
				+ Constant.getSharedData(Review.this, "token", "")
				+ "/software/"
				+ Savedata.App_id
				+ "/rating/set.json/key=" + Constant.Key;

		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			// The cancel listener is empty, so dismissing the HUD does not stop the request.
			mProgressHUD = ProgressHUD.show(Review.this, "", true, true,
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
			ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("rate", rate));
			JSONObject jo = jp.makeHttpRequest(AppRate, "POST", nvp);
			// The success branch is empty, so error keeps its previous value. Only a non-matching
			// Valid reads the server's Error text.
			try {
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {

				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {
				// A missing field or failed parse swaps in the no-internet strings, so
				// onPostExecute always has a title to show.
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();

			// A successful rating closes the screen. Otherwise the alert uses valid as its title
			// and error as its message.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				finish();
			} else {
				new AlertDialogManager().showAlertDialog(Review.this, valid,
						error);
			}

			super.onPostExecute(result);
		}
	}

	class setAppReview extends AsyncTask<Void, Void, Void> {
		String AppReview = Constant.BaseUrl
				+ Savedata.lang
				+ "/"
				+ Constant.getSharedData(Review.this, "Store", "")
				+ "/account/"
				+ Constant.getSharedData(Review.this, "token", "")
				+ "/software/"
				+ Savedata.App_id
				+ "/review/set.json/key=" + Constant.Key;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(Review.this, "", true, true,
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
			ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("rate", rate));
			// reviewText was captured when send was pressed, so later edits do not affect this
			// request.
			nvp.add(new BasicNameValuePair("review", reviewText));
			JSONObject jo = jp.makeHttpRequest(AppReview, "POST", nvp);
			try {
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {

				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();

			// Same outcome handling as setAppRate: the screen finishes on success, and an alert is
			// shown otherwise.
			if (valid.equalsIgnoreCase(Key.Sucess)) {
				finish();
			} else {
				new AlertDialogManager().showAlertDialog(Review.this, valid,
						error);
			}

			super.onPostExecute(result);
		}
	}
}
