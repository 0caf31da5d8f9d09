/*
 * Password-recovery screen. onClick checks connectivity, then that the email is non-empty and
 * matches VALID_EMAIL_ADDRESS_REGEX, before starting RememberPass. The task posts the email to the
 * store's rememberPassword endpoint and stores the reply's status in valid, plus error on failure.
 * On success it shows a dialog whose Ok restarts at MainActivity in a cleared task. The system
 * back key is ignored, so ivBack, which opens Myaccount as a fresh task, is the way out.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Forgotpass extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private Button btnRecover;
	private EditText edEmail;
	private String email;
	private String valid;
	private String error;

	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern
			.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
					Pattern.CASE_INSENSITIVE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, as window features cannot be changed
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fpass);
		initComp();
	}

	private void initComp() {
		edEmail = (EditText) findViewById(R.id.ed_user_recover);
		edEmail.setHintTextColor(Color.parseColor("#FFFFFF"));
		btnRecover = (Button) findViewById(R.id.btnRecover);
		btnRecover.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
	}

	/**
	 * The empty override swallows back presses, so this screen is left only through its own
	 * buttons.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {

		if (v == ivBack) {
			Intent i = new Intent(this, Myaccount.class);
			// CLEAR_TASK together with NEW_TASK drops this screen and everything beneath it,
			// making Myaccount the root of a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

		if (v == btnRecover) {
			email = edEmail.getText().toString();

			if (!Constant.isConnected(getApplicationContext())) {
				new AlertDialogManager().showAlertDialog(
						Forgotpass.this,
						getResources().getString(R.string.alert_nointernet1),
						getResources().getString(R.string.alert_nointernet2));
			} else if (email.equalsIgnoreCase("")) {
				// Empty input and a malformed address show the same alert text.
				new AlertDialogManager().showAlertDialog(
						Forgotpass.this,
						getResources().getString(R.string.alert_passwordLost),
						getResources()
								.getString(R.string.alert_passwordLost1));
			} else if (!validate(email)) {
				new AlertDialogManager().showAlertDialog(
						Forgotpass.this,
						getResources().getString(R.string.alert_passwordLost),
						getResources()
								.getString(R.string.alert_passwordLost1));
			} else {
				new RememberPass().execute();
			}
		}
	}

	public static boolean validate(String emailStr) {
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
		// With the pattern anchored by ^ and $ and no MULTILINE flag, find() succeeds only when
		// the whole string matches.
		return matcher.find();
	}

	class RememberPass extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(Forgotpass.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String Fpass = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(Forgotpass.this, "Store", "")
					+ "/users/rememberPassword.json/key=" + Constant.Key;
			JSONParser jp = new JSONParser();

			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// The email is sent as a form pair, while the key is appended to the path.
			pair.add(new BasicNameValuePair("email",email));

			JSONObject jo = jp.makeHttpRequest(Fpass, "POST", pair);

			try {
				// The status is read from the Key.Valid field and compared with Key.Sucess; error
				// is read only when the two differ.
				valid = jo.getString(Key.Valid);

				if (!valid.equalsIgnoreCase(Key.Sucess)) {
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

			if (Key.Sucess.equalsIgnoreCase(valid)) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Forgotpass.this);

				alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));

				alertDialogBuilder.setMessage(getResources().getString(R.string.alert_passwordLost2));

				alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,int arg1) {
								Intent i = new Intent(Forgotpass.this,MainActivity.class);
								// Ok restarts the app at MainActivity as the root of a new task,
								// clearing this screen and the ones below it.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
			} else {
				// On failure the alert shows the returned status as its title and error as its
				// message, or the offline texts when the reply was missing or malformed.
				new AlertDialogManager().showAlertDialog(Forgotpass.this,
						valid, error);
			}
			super.onPostExecute(result);
		}
	}

	public void goBack() {
		finish();
	}
}
