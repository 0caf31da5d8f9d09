/*
 * Runs the sign-in screen, with two ways in: email and password, checked on the device and posted
 * by the Login task, or the Facebook login button, whose user-info callback starts the LoginFB
 * task. Both tasks write the shared valid, error and token fields in the background and read them
 * back in onPostExecute. On success the token goes into shared data and the screen either restarts
 * MainActivity, when Savedata.from is 1, or closes. Every lifecycle callback is forwarded to the
 * UiLifecycleHelper so the Facebook session survives pauses, recreation and the login activity
 * result.
 */
package com.garlaren.appsdrop.drawer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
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
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Myaccount extends FragmentActivity implements View.OnClickListener{
	
	private TextView tvFpass,tvCancel;
	private EditText edEmail,edPass;
	private UiLifecycleHelper uiHelper;
	private LoginButton loginBtn;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions","email");
	private ImageView ivLogin;
	/**
	 * Fields shared between the UI thread and the tasks: onClick fills email and pass before Login
	 * starts, and the login button callback fills fbemail, fbId and userAlias before LoginFB
	 * starts. doInBackground writes valid, error and token, and onPostExecute reads them.
	 */
	String email,pass,token,valid,error,userAlias,fbId,fbemail;
	private RelativeLayout rlSignup;
	
	/**
	 * Only logs session open and close; the login itself is driven by the login button's user-info
	 * callback.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
 
	     @Override
	     public void call(Session session, SessionState state, Exception exception) {
	 
	    	 	if (state.isOpened()) {
	    	 		Log.d("FacebookSampleActivity", "Facebook session opened");
	    	 	} else if (state.isClosed()) {
	    	 		Log.d("FacebookSampleActivity", "Facebook session closed");
	    	 	}
	 	 
	     }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created with the saved state before the layout is set, so a session kept across
		// recreation can be restored; the lifecycle overrides below forward to this helper.
		uiHelper = new UiLifecycleHelper(this, statusCallback);
	    uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);
		initComp();
	}
	

	private void initComp() {
		
		edEmail = (EditText) findViewById(R.id.ed_Email);
		edPass = (EditText) findViewById(R.id.ed_pas);
		edEmail.setHintTextColor(Color.parseColor("#FFFFFF"));
		edPass.setHintTextColor(Color.parseColor("#FFFFFF"));
		
		ivLogin = (ImageView)findViewById(R.id.ivLogin);
		ivLogin.setOnClickListener(this);
		
		tvFpass = (TextView)findViewById(R.id.tv_fpass);
		tvFpass.setOnClickListener(this);
		
		tvCancel = (TextView)findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(this);
		
		rlSignup = (RelativeLayout)findViewById(R.id.rl_signup);
		rlSignup.setOnClickListener(this);
		
		loginBtn = (LoginButton) findViewById(R.id.fb_login_button);
		loginBtn.setReadPermissions(Arrays.asList("email", "user_birthday"));
		loginBtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
				
			
			@Override
			public void onUserInfoFetched(GraphUser user) {
				// A null user is reported when no one is logged in, so only a fetched user starts
				// the server login.
				if(user != null){
					
					// The email property is missing when the user withheld it, and an empty string
					// is then posted.
					fbemail = user.getProperty("email") != null ? user.getProperty("email").toString() : "";
					fbId = user.getId();
					userAlias = user.getName();
					new LoginFB().execute();
				}	
			}
		});
	}
	@Override
	public void onClick(View v) {
		
		if(v == ivLogin){
			
			email = edEmail.getText().toString().trim();
			pass = edPass.getText().toString().trim();
			
		// Checks run in this order and only the first failure is shown; a blank email and a
		// malformed one give the same message.
		if (!Constant.isConnected(getApplicationContext())) {
			
			// No internet connection, show alert dialog.
			new AlertDialogManager().showAlertDialog(this, getResources()
					.getString(R.string.alert_nointernet1), getResources()
					.getString(R.string.alert_nointernet2));
			
			} else if (email.equalsIgnoreCase("")) {
				
				// Email is blank, show alert dialog.
				new AlertDialogManager().showAlertDialog(Myaccount.this,
						getResources().getString(R.string.alert_login_error),
						getResources().getString(R.string.alert_login_error2));
				
			} else if(!validate(email)) {
				
				new AlertDialogManager().showAlertDialog(Myaccount.this,
						getResources().getString(R.string.alert_login_error),
						getResources().getString(R.string.alert_login_error2));
				
			} else if (pass.equalsIgnoreCase("")) {
				
				// Password is blank, show alert dialog.
				new AlertDialogManager().showAlertDialog(Myaccount.this,
						getResources().getString(R.string.alert_login_error),
						getResources().getString(R.string.alert_login_error3));
				
			} else {
				// Login reads the email and pass fields just set, so they must be assigned before
				// execute.
				new Login().execute();
			}
		}
		
		if(v == tvFpass){
			Intent i = new Intent(this, Forgotpass.class);
			// NEW_TASK with CLEAR_TASK makes the started activity the root of a fresh task, so
			// Back does not return to this screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		
		if(v == rlSignup){
			Intent i = new Intent(this, Register.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		
		if(v == tvCancel){
			// Resetting from to 0 means a later success here closes the screen instead of
			// restarting MainActivity.
			Savedata.from = 0;
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	}
	
	
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile(
			"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
	
	public static boolean validate(String emailStr) {
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
		// Because the pattern is anchored with ^ and $, find succeeds only when the whole string
		// matches.
		return matcher.find();
	}
	
	class Login extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;
		
		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(Myaccount.this, "", true, true,
				    new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Password is sent as the first 16 hex chars of md5(md5(pass) + salt)
			String finalPass = md(md(pass)+Constant.PasswordSalt);
			// md gives 32 hex characters for the 16-byte digest, so this keeps the first half.
			finalPass = finalPass.substring(0,16); 
			
			// The endpoint is built from the base URL, the current language, the store saved under
			// "Store" and the API key.
			String Login = Constant.BaseUrl+Savedata.lang+"/"+Constant.getSharedData(Myaccount.this, "Store", "")+"/users/login.json/key="+Constant.Key;
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email",email));
			pair.add(new BasicNameValuePair("pass",finalPass));
			JSONObject jo = jp.makeHttpRequest(Login, "POST", pair);
			// Any exception here, a failed request or a missing field alike, is reported and
			// swapped for the no-internet strings, which onPostExecute then shows as title and
			// message.
			try {
				valid = jo.getString(Key.Valid);
				
				if(valid.equalsIgnoreCase(Key.Sucess)){
					token = jo.getString(Key.Response);
					// The token is saved before onPostExecute runs, so the next screen can already
					// read it.
					Constant.saveSharedData(Myaccount.this, "token", token);
				}else{
					error = jo.getString(Key.Error);
				}
			} catch (Exception e) {
				Splash.errorReporting(e);
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// Calling equalsIgnoreCase on the constant keeps a null valid from throwing; null just
			// takes the error branch.
			if(Key.Sucess.equalsIgnoreCase(valid)){
				if(Savedata.from == 1){
					Savedata.from = 0;
					// When from is 1 it is cleared, pro is set to 1 and MainActivity is restarted
					// as a new task.
					Savedata.pro = 1;
					Intent i = new Intent(Myaccount.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}else{
					finish();
				}
			}else{
				// On failure the server's valid string is the dialog title and its error string
				// the message.
				new AlertDialogManager().showAlertDialog(Myaccount.this, valid, error);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Same flow as Login against the Facebook signup endpoint, posting email, alias and the
	 * Facebook id with no password, behind a plain progress dialog.
	 */
	class LoginFB extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(Myaccount.this, "", "", true);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			String FbLogin = Constant.BaseUrl+Savedata.lang+"/"+Constant.getSharedData(Myaccount.this, "Store", "")+"/users/signupFacebook.json/key="+Constant.Key;
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email",fbemail));
			pair.add(new BasicNameValuePair("alias",userAlias));
			pair.add(new BasicNameValuePair("facebook",fbId));
			JSONObject jo = jp.makeHttpRequest(FbLogin, "POST", pair);
			try {
				valid = jo.getString(Key.Valid);
				
				if(valid.equalsIgnoreCase(Key.Sucess)){
					token = jo.getString(Key.Response);
					Constant.saveSharedData(Myaccount.this, "token", token);
				}else{
					error = jo.getString(Key.Error);
				}
					
			} catch (Exception e) {
				Splash.errorReporting(e);
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			
			if(Key.Sucess.equalsIgnoreCase(valid)){
				if(Savedata.from == 1){
					Savedata.from = 0;
					Savedata.pro = 1;
					Intent i = new Intent(Myaccount.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}else{
					goBack();
					finish();
				}
			}else{
				// A failed server login closes the Facebook session, clears its cached token and
				// drops the active session, so the Facebook login is not kept.
				if (Session.getActiveSession()!= null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				
				Session.setActiveSession(null);
				
				// The same generic login error string is used for title and message; the server's
				// error text is not shown here.
				new AlertDialogManager().showAlertDialog(Myaccount.this, getResources().getString(R.string.alert_login_error),
						getResources().getString(R.string.alert_login_error));
			}
			super.onPostExecute(result);
		}
	} 
	public void goBack(){
    	finish();
    }
		   
	@Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }
   
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login button opens a separate login flow; passing its result to the helper lets the
        // session finish opening.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
 
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
    }
    
	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
	 * empty string when MD5 is not available.
	 */
	public static String md (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
                // than "ffffffff"; a byte of 10 gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & digest[i]);
                // pad each byte to two hex digits
                while (h.length() < 2)
                    h = "0" + h;
                hex.append(h);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
        	Splash.errorReporting(e);
        }
        
        return "";
    }
}
