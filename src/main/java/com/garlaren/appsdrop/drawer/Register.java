/*
 * Runs the sign-up screen: it collects an email and two password entries, checks them in a fixed
 * order, then posts the email and a derived password to the server in the background. On success
 * it stores the returned token in shared data under "token" and either restarts the main screen or
 * finishes. onResume sets Savedata.lang from the device locale, and that value picks the
 * terms-link highlight range and the terms URL. Because onCreate runs before onResume, initComp
 * reads whatever language was stored before this screen opened.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener {
	private EditText edEmail;
	private EditText edPass;
	private EditText edPass1;
	private TextView tvTerms;
	private Button btnSignup;
	/**
	 * Captured from the fields on each sign-up click and read later by newUser on its background
	 * thread.
	 */
	private String email, pass, cpass;
	/**
	 * Written by newUser.doInBackground and read in onPostExecute, which runs after doInBackground
	 * returns.
	 */
	private String valid, error, token;
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern
			.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
					Pattern.CASE_INSENSITIVE);
	private ImageView ivBack;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		initComp();
	}

	@Override
	protected void onResume() {
		Locale locale1 = getResources().getConfiguration().locale;
		Log.e("Locale", locale1.toString());
		String lan = locale1 + "";
		// A locale string such as "es_ES" gives "es" from its first two characters, so any Spanish
		// locale selects "es" and every other locale falls back to "en".
		if (lan.substring(0, 2).equalsIgnoreCase("es")) {
			Savedata.lang = "es";
		} else {
			Savedata.lang = "en";
		}
		super.onResume();
	}

	private void initComp() {
		edEmail = (EditText) findViewById(R.id.ed_user);
		edPass = (EditText) findViewById(R.id.ed_pass1);
		edPass1 = (EditText) findViewById(R.id.ed_pas);
		
		edEmail.setHintTextColor(Color.parseColor("#FFFFFF"));
		edPass.setHintTextColor(Color.parseColor("#FFFFFF"));
		edPass1.setHintTextColor(Color.parseColor("#FFFFFF"));
		btnSignup = (Button) findViewById(R.id.btnSignup);
		btnSignup.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		tvTerms = (TextView) findViewById(R.id.tvterms);// textview for link
														// select
		
		tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
		// The SPANNABLE buffer type is needed so that getText returns a Spannable, which the cast
		// on the next line relies on.
		tvTerms.setText(getResources().getString(R.string.terms), TextView.BufferType.SPANNABLE);
		Spannable mySpannable = (Spannable) tvTerms.getText();
		ClickableSpan myClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				goWeb();
			}
		};
		// The link and its colour cover a fixed character range of the terms string, and that
		// range differs between the Spanish and English resources. If that text changes, these
		// offsets must change with it.
		if(Savedata.lang.equalsIgnoreCase("es")){
		mySpannable.setSpan(myClickableSpan, 72, 88,
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 72, 88, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
		mySpannable.setSpan(myClickableSpan, 70, 87,
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 70, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		tvTerms.setText(mySpannable);
		
	}

	/**
	 * Chooses the terms page by the current language and opens it in an external viewer only while
	 * a connection exists; otherwise it shows a toast.
	 */
	protected void goWeb() {
		String url ;
		if(Savedata.lang.equalsIgnoreCase("es")){
			url = "http://shop.example/es/terminos-uso";
		}else{
			url = "http://shop.example/terms";
		}
	    if(Constant.isConnected(Register.this)){
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    }else{
	    	Toast.makeText(this, "No network", 10).show();
	    }
	}

	/**
	 * The empty body ignores the system back key, so the screen is left only through ivBack or a
	 * successful sign-up.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			Intent i = new Intent(this, Myaccount.class);
			// Opens the account screen in a fresh task and clears the current one, so this screen
			// is not kept below it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		if (v == btnSignup) {
			email = edEmail.getText().toString();
			pass = edPass.getText().toString();
			cpass = edPass1.getText().toString();

			// The checks run in order and stop at the first failure: connectivity, empty email,
			// email format, empty password, empty confirmation, then mismatch. An empty email and
			// a malformed one show the same message. The mismatch check ignores case, so "Abc" and
			// "abc" count as equal.
			if (!Constant.isConnected(getApplicationContext())) {
				new AlertDialogManager()
						.showAlertDialog(
								this,
								getResources().getString(R.string.alert_nointernet1),
								getResources()
										.getString(R.string.alert_nointernet2));
			} else if (email.equalsIgnoreCase("")) {
				new AlertDialogManager()
						.showAlertDialog(
								Register.this,
								getResources().getString(R.string.alert_register_error),
								getResources()
										.getString(R.string.alert_register_error1));
			} else if (!validate(email)) {
				new AlertDialogManager()
						.showAlertDialog(
								Register.this,
								getResources().getString(R.string.alert_register_error),
								getResources()
										.getString(R.string.alert_register_error1));
			} else if (pass.equalsIgnoreCase("")) {
				new AlertDialogManager()
						.showAlertDialog(
								Register.this,
								getResources().getString(R.string.alert_register_error),
								getResources()
										.getString(R.string.alert_register_error2));
			} else if (cpass.equalsIgnoreCase("")) {
				new AlertDialogManager()
						.showAlertDialog(
								Register.this,
								getResources().getString(R.string.alert_register_error),
								getResources()
										.getString(R.string.alert_register_error3));
			} else if (!cpass.equalsIgnoreCase(pass)) {
				new AlertDialogManager()
						.showAlertDialog(
								Register.this,
								getResources().getString(R.string.alert_register_error),
								getResources()
										.getString(R.string.alert_register_error3));
			} else {
				// A new task object is created on each click, because an AsyncTask can be executed
				// only once.
				new newUser().execute();
			}
		}
	}

	class newUser extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			// The HUD is cancelable but its cancel listener does nothing, so the request keeps
			// running after a cancel.
			mProgressHUD = ProgressHUD.show(Register.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The password is hashed twice: first alone, then with Constant.PasswordSalt appended
			// to its 32-character hex digest. Only the first 16 hex characters of the second
			// digest are sent.
			String pass1 = Register.md(pass);
			String hash = Register.md(pass1.concat(Constant.PasswordSalt));
			String Finalpass = hash.substring(0, 16);
			// The path is built from the current language, the "Store" value from shared data
			// (empty if none is saved), and Constant.Key.
			String SignUp = Constant.BaseUrl + Savedata.lang
					+ "/"
					+ Constant.getSharedData(Register.this, "Store", "")
					+ "/users/signup.json/key=" + Constant.Key;
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("email", email));
			nvp.add(new BasicNameValuePair("pass", Finalpass));
			JSONObject jo = jp.makeHttpRequest(SignUp, "POST", nvp);
			// The response's Valid field decides the outcome: a match with Key.Sucess yields the
			// token from Response, and any other value yields the server's Error text.
			try {
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					token = jo.getString(Key.Response);
					Splash.traceAnalytics("Registro de usuario");
				} else {
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {
				// Any exception while reading the response, such as a missing field, sets valid
				// and error to the no-internet strings, so the failure dialog still gets a title
				// and a message.
				e.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();

			// Calling equalsIgnoreCase on the constant means a null valid falls to the error
			// branch rather than throwing.
			if (Key.Sucess.equalsIgnoreCase(valid)) {
				Constant.saveSharedData(Register.this, "token", token);
				goback();
			} else {
				new AlertDialogManager().showAlertDialog(Register.this, valid,
						error);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * find() with the pattern's anchors behaves like a full match, so text before or after the
	 * address makes validation fail.
	 */
	public static boolean validate(String emailStr) {

		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
		return matcher.find();
	}

	/**
	 * When Savedata.from is 1, it resets from to 0, sets pro to 1 and restarts MainActivity in a
	 * cleared task. Otherwise it just finishes, returning to the screen below.
	 */
	public void goback() {
		if (Savedata.from == 1) {
			Savedata.from = 0;
			Savedata.pro = 1;
			Intent i = new Intent(Register.this, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		} else {
			finish();
		}
	}

	/**
	 * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters.
	 */
	public static String md(String str) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF stops negative bytes from sign-extending: byte -1 gives "ff",
				// and byte 10 gives "a", which is padded to "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}
		// This is reached only when MD5 is unavailable. The caller then hashes "" plus the salt.
		return "";
	}
}
