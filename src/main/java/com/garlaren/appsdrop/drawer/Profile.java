/*
 * Shows the signed-in user's account profile and lets them edit, re-upload the avatar for, sign
 * out of, or delete that account through a remote JSON account service. Profile values live in
 * shared preferences through Constant: myProfile fetches them from the server and writes them
 * there, while onResume and myProfile's onPostExecute copy them into the views. Edits made on
 * other screens reach the server only when the save action runs Editp, and EditAc first when a
 * password is stored. The tasks report back through the fragment's valid and error fields (upload
 * and upload1 keep their own copies). Every request URL is built from the stored store and token
 * values, so they must be set before this fragment is shown.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.parse.entity.mime.HttpMultipartMode;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.FileBody;
import com.parse.entity.mime.content.StringBody;
import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.Splash;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each tappable row and the avatar share one click handler, which tells them apart by comparing
 * the clicked view with these fields.
 */
public class Profile extends Fragment implements View.OnClickListener {
	private ImageView Avtar;
	private RelativeLayout name, email, pass, web, country, list, signout, deleteac;
	private TextView tvName, tvEmail, tvPass, tvWeb, tvCountry, uname;
	/**
	 * Result status and error message written by myProfile, Editp, EditAc and Deleteac in
	 * doInBackground and read in their onPostExecute. A task compares valid against Key.Sucess,
	 * and on a caught exception both fields hold the no-connection alert strings instead.
	 */
	private String valid, error;
	/**
	 * Keeps the menu passed to onCreateOptionsMenu.
	 */
	private Menu menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.profile, container, false);
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.app_name));
		// Without this the fragment's onCreateOptionsMenu is not called, so the save action would
		// not appear.
		setHasOptionsMenu(true);
		initComp(rootView);
		// Starts the server fetch at once. onResume will already have shown whatever values were
		// stored from earlier, and they are replaced when the fetch succeeds.
		new myProfile().execute();	
		return rootView;
	}

	/**
	 * Looks up every row, text view and the avatar in the inflated layout and sets this fragment
	 * as their click listener. It must run before onResume or any task touches the view fields.
	 */
	private void initComp(View v) {
		name = (RelativeLayout) v.findViewById(R.id.pro_name);
		email = (RelativeLayout) v.findViewById(R.id.pro_email);
		pass = (RelativeLayout) v.findViewById(R.id.pro_pass);
		web = (RelativeLayout) v.findViewById(R.id.pro_web);
		country = (RelativeLayout) v.findViewById(R.id.pro_country);
		list = (RelativeLayout) v.findViewById(R.id.pro_list);
		signout = (RelativeLayout) v.findViewById(R.id.pro_signout);
		deleteac = (RelativeLayout) v.findViewById(R.id.pro_deleteac);
		Avtar = (ImageView) v.findViewById(R.id.avtar);

		Avtar.setOnClickListener(this);
		name.setOnClickListener(this);
		email.setOnClickListener(this);
		pass.setOnClickListener(this);
		web.setOnClickListener(this);
		country.setOnClickListener(this);
		list.setOnClickListener(this);
		signout.setOnClickListener(this);
		deleteac.setOnClickListener(this);

		tvName = (TextView) v.findViewById(R.id.tvProName);
		tvEmail = (TextView) v.findViewById(R.id.tvProEmail);
		tvPass = (TextView) v.findViewById(R.id.tvProPass);
		tvWeb = (TextView) v.findViewById(R.id.tvProWeb);
		tvCountry = (TextView) v.findViewById(R.id.tvProCountry);
		uname = (TextView) v.findViewById(R.id.uname);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		inflater.inflate(R.menu.save, menu);
	}

	/**
	 * The save action sends the locally stored profile to the server.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			// When a password is stored, EditAc sends it with the email to the account endpoint
			// and saves the token it returns. Editp builds its URL inside doInBackground, so it
			// picks up that token if EditAc has saved it by then. With no stored password, only
			// the profile fields are posted.
			if (!Constant.getSharedData(getActivity(), "proPass", "")
					.equalsIgnoreCase("")) {
				new EditAc().execute();
				new Editp().execute();
			} else {
				new Editp().execute();
			}
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Fills the views from shared preferences on every resume, so values changed on the Edit or
	 * country screens appear when the user comes back, before any server round trip.
	 */
	@Override
	public void onResume() {
		if (!Constant.getSharedData(getActivity(), "proName", "")
				.equalsIgnoreCase("")) {
			tvName.setText(Constant.getSharedData(getActivity(), "proName", ""));
			uname.setText(Constant.getSharedData(getActivity(), "proName", ""));
		} else {
			tvName.setText("");
			uname.setText("");
		}
		tvEmail.setText(Constant.getSharedData(getActivity(), "proEmail", ""));
		if (!Constant.getSharedData(getActivity(), "proPass", "")
				.equalsIgnoreCase("")) {

		}
		tvPass.setText(Constant.getSharedData(getActivity(), "proPass", ""));
		if (Constant.getSharedData(getActivity(), "proWeb", "")
				.equalsIgnoreCase("")
				&& !Constant.getSharedData(getActivity(), "proWeb", "")
						.equalsIgnoreCase("null")) {

		}
		tvWeb.setText(Constant.getSharedData(getActivity(), "proWeb", ""));
		// Only the first two characters of the stored country are shown, so a stored "ABCD" is
		// displayed as "AB". An empty value is shown as is.
		String C = Constant.getSharedData(getActivity(), "Country", "");
		if (C == null || C.isEmpty()) {
			tvCountry.setText(C);
		} else
			tvCountry.setText(C.substring(0, 2));
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Rounded corners of radius 50 for the avatar, with the launcher icon as placeholder. The
		// same icon is used while loading, for an empty image URL and on failure, and images are
		// cached on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(50))
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheOnDisc().build();
		imageLoader.displayImage(Constant.getSharedData(getActivity(),
				"proImage", ""), Avtar, options);
		super.onResume();
	}

	/**
	 * Routes each click. The four text rows set the static Savedata.ed (name 1, email 2, password
	 * 3, web 4) before opening Edit, so Edit can read which field was chosen from it. Country and
	 * list open their own screens, and the avatar opens the image picker.
	 */
	@Override
	public void onClick(View v) {
		if (v == name) {
			Savedata.ed = 1;
			startActivity(new Intent(getActivity(), Edit.class));
		}
		if (v == email) {
			Savedata.ed = 2;
			startActivity(new Intent(getActivity(), Edit.class));
		}
		if (v == pass) {
			Savedata.ed = 3;
			startActivity(new Intent(getActivity(), Edit.class));
		}
		if (v == web) {
			Savedata.ed = 4;
			startActivity(new Intent(getActivity(), Edit.class));
		}
		if (v == country) {
			startActivity(new Intent(getActivity(), ProfileCountry.class));
		}
		if (v == list) {
			startActivity(new Intent(getActivity(), MyListProfile.class));
		}
		if (v == Avtar) {
			takeGallery();
		}

		// Sign-out asks for confirmation in a dialog that cannot be dismissed with back. Only the
		// positive button acts.
		if (v == signout) {
			new AlertDialog.Builder(getActivity())
					.setTitle(
							Html.fromHtml(getResources().getString(
									R.string.alert_account_confirmlogout)))
					.setMessage(
							getResources().getString(
									R.string.alert_account_confirmlogout2))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(
									R.string.alert_account_confirmlogout_close),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Closes any active Facebook session and clears its cached
									// token, then unsets the active session so later code sees
									// none.
									if (Session.getActiveSession() != null) {
										Session.getActiveSession()
												.closeAndClearTokenInformation();
									}
									Session.setActiveSession(null);
									// Clears the stored data, token included, and then restarts
									// MainActivity with NEW_TASK|CLEAR_TASK. This drops the whole
									// back stack, so the user cannot navigate back into the
									// signed-in screens.
									Constant.clearData(getActivity());
									startActivity(new Intent(getActivity(),
											MainActivity.class)
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TASK));

								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.alert_account_confirmlogout_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();

		}
		// Account deletion uses the same confirmation pattern as sign-out, and only the positive
		// button starts Deleteac.
		if (v == deleteac) {
			new AlertDialog.Builder(getActivity())
					.setTitle(
							Html.fromHtml(getResources().getString(
									R.string.alert_account_confirmdelete)))
					.setMessage(
							getResources().getString(
									R.string.alert_account_confirmdelete2))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(
									R.string.alert_account_confirmdelete_close),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									new Deleteac().execute();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.alert_account_confirmdelete_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
		
		}
	}

	/**
	 * Request code 1 marks this pick in onActivityResult as an avatar upload.
	 */
	private void takeGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	/**
	 * Any result other than RESULT_OK finishes the host activity. This includes the user backing
	 * out of the picker.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {
				// no data present
				Log.w(getClass().getName(),
						"Null data, but RESULT_OK, from image picker!");
			} else {
				switch (requestCode) {
				// A picked image from request 1 is resolved to a file path and uploaded at once.
				// Request 2 only records the path.
				case 1:
					Uri selectedImageUri = data.getData();
					filePath = getPath(selectedImageUri);
					Log.e("Path", filePath);
					new upload().execute();
					break;
				case 2:

					Uri selectedImageUri1 = data.getData();
					filePath = getPath(selectedImageUri1);
					Log.e("Path", filePath);

					break;

				default:
					break;
				}

			}
		} else {
			getActivity().finish();
		}

	}

	/**
	 * Path of the last picked image on the device. onActivityResult sets it, and upload reads it
	 * in the background.
	 */
	String filePath;

	/**
	 * Resolves a content URI to a filesystem path by querying the MediaStore DATA column and
	 * reading it from the first row of the cursor. The cursor is closed before returning.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		cursor.moveToFirst();

		String filePath = cursor.getString(cursor
				.getColumnIndex(projection[0]));
		cursor.close();
		return filePath;
	}

	/**
	 * Uploads the picked avatar together with the stored alias, web and country as a multipart
	 * POST to the edit endpoint. On success it refetches the profile so the new image URL is
	 * stored and displayed.
	 */
	class upload extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		String valid1;
		String error1;
		/**
		 * Built when the task object is created on the UI thread, so it uses the store and token
		 * stored at that moment.
		 */
		String url = Constant.BaseUrl + Savedata.lang + "/"
				+ Constant.getSharedData(getActivity(), "Store", "")
				+ "/account/"
				+ Constant.getSharedData(getActivity(), "token", "")
				+ "/edit.json/key=" + Constant.Key;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// The image goes in the img part as a file body read from filePath. The text parts
			// carry the current stored values, so the upload also resubmits them.
			reqEntity.addPart("img", new FileBody(new File(filePath)));
			try {
				reqEntity.addPart("alias", new StringBody(Constant
						.getSharedData(getActivity(), "proName", "")));
				reqEntity.addPart("web", new StringBody(Constant
						.getSharedData(getActivity(), "proWeb", "")));
				reqEntity.addPart("pais", new StringBody(Constant
						.getSharedData(getActivity(), "Country", "")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			postRequest.setEntity(reqEntity);
			HttpResponse response = null;
			try {
				response = httpClient.execute(postRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// If the request failed, response stays null. The resulting exception either falls to
			// these catches, leaving reader null, or surfaces in the read loop below.
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The response lines are joined without separators and then parsed as one JSON object.
			// The status string is read from it, and the error text is read only when the status
			// is not success.
			StringBuilder s = new StringBuilder();
			try {
				String sResponse;
				while ((sResponse = reader.readLine()) != null) {
					s = s.append(sResponse);
				}
				String res = s.toString();
				Log.e("VIDEO RESPONSE", s.toString());
				JSONObject obj = new JSONObject(res);
				try {
					valid1 = obj.getString(Key.Valid);
					if (!valid1.equalsIgnoreCase(Key.Sucess)) {
						error1 = obj.getString(Key.Error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in reading or parsing, including a null reader, ends here and is
				// reported as the no-connection alert pair.
				valid1 = getResources().getString(R.string.alert_nointernet1);
				error1 = getResources().getString(R.string.alert_nointernet2);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// Key.Sucess is the receiver, so a null valid1 (for example when the JSON lacked the
			// status field) counts as failure and is shown in the alert.
			if (Key.Sucess.equalsIgnoreCase(valid1)) {
				new myProfile().execute();

			} else {
				new AlertDialogManager().showAlertDialog(getActivity(),
						valid1, error1);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same edit request as upload without the image part. It posts only the stored alias, web and
	 * country, and refetches the profile on success.
	 */
	class upload1 extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		String valid1;
		String error1;
		String url = Constant.BaseUrl + Savedata.lang + "/"
				+ Constant.getSharedData(getActivity(), "Store", "")
				+ "/account/"
				+ Constant.getSharedData(getActivity(), "token", "")
				+ "/edit.json/key=" + Constant.Key;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("alias", new StringBody(Constant
						.getSharedData(getActivity(), "proName", "")));
				reqEntity.addPart("web", new StringBody(Constant
						.getSharedData(getActivity(), "proWeb", "")));
				reqEntity.addPart("pais", new StringBody(Constant
						.getSharedData(getActivity(), "Country", "")));

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			postRequest.setEntity(reqEntity);
			HttpResponse response = null;
			try {
				response = httpClient.execute(postRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuilder s = new StringBuilder();
			try {
				String sResponse;
				while ((sResponse = reader.readLine()) != null) {
					s = s.append(sResponse);
				}
				String res = s.toString();
				Log.e("VIDEO RESPONSE", s.toString());

				JSONObject obj = new JSONObject(res);
				try {
					valid1 = obj.getString(Key.Valid);
					if (!valid1.equalsIgnoreCase(Key.Sucess)) {
						error1 = obj.getString(Key.Error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				valid1 = getResources().getString(R.string.alert_nointernet1);
				error1 = getResources().getString(R.string.alert_nointernet2);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			if (Key.Sucess.equalsIgnoreCase(valid1)) {
				new myProfile().execute();
			} else {
				new AlertDialogManager().showAlertDialog(getActivity(),
						valid1, error1);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
	 * empty string if MD5 is unavailable.
	 */
	public static String md(String md5) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces three hex digits, and dropping the first keeps a
				// two-digit, zero-padded byte. For example, 0x0A becomes "10a" and then "0a", and
				// 0xFF becomes "1ff" and then "ff", so 16 digest bytes give 32 characters.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Fetches the basic account info and copies alias, image URL, country, email and web into
	 * shared preferences. It then refreshes the views from those preferences, or shows the
	 * returned error.
	 */
	class myProfile extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The key travels as a GET parameter through JSONParser rather than in the path,
			// unlike the edit endpoints.
			String profileUrl = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/account/"
					+ Constant.getSharedData(getActivity(), "token", "")
					+ "/info/basic.json";

			JSONObject jo;
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			// If the request yields no object, the getString below throws, and the catch turns
			// that into the no-connection alert.
			jo = jp.makeHttpRequest(profileUrl, "GET", pair);
			try {
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					JSONObject myObj = jo.getJSONObject(Key.Response);

					Constant.saveSharedData(getActivity(), "proName",
							myObj.getString("alias"));
					Constant.saveSharedData(getActivity(), "proImage",
							myObj.getString("img"));
					Constant.saveSharedData(getActivity(), "Country",
							myObj.getString("country"));
					Constant.saveSharedData(getActivity(), "proEmail",
							myObj.getString("email"));
					// A server web value of the literal text "null" is stored as an empty string,
					// so the web row never shows that word.
					if (myObj.getString("web").equalsIgnoreCase("null")) {
						Constant.saveSharedData(getActivity(), "proWeb", "");
					} else {

						Constant.saveSharedData(getActivity(), "proWeb",
								myObj.getString("web"));
					}

					Splash.traceAnalytics("Cuenta de usuario vinculada.");
				} else {
					error = jo.getString(Key.Error);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		/**
		 * On success it repeats onResume's view refresh from the newly saved preferences. This
		 * keeps the displayed values in step even when the fragment is not resumed again.
		 */
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();

			if (Key.Sucess.equalsIgnoreCase(valid)) {
				if (!Constant.getSharedData(getActivity(), "proName", "")
						.equalsIgnoreCase("")) {
					tvName.setText(Constant.getSharedData(getActivity(),
							"proName", ""));
					uname.setText(Constant.getSharedData(getActivity(),
							"proName", ""));
				} else {
					tvName.setText("");
					uname.setText("");
				}
				tvEmail.setText(Constant.getSharedData(getActivity(),
						"proEmail", ""));
				if (!Constant.getSharedData(getActivity(), "proPass", "")
						.equalsIgnoreCase("")) {

				}
				tvPass.setText(Constant
						.getSharedData(getActivity(), "proPass", ""));
				if (!Constant.getSharedData(getActivity(), "proWeb", "")
						.equalsIgnoreCase("")) {

				}
				tvWeb.setText(Constant.getSharedData(getActivity(), "proWeb",
						""));
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(50))
						.showStubImage(R.drawable.ic_launcher)
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher).cacheOnDisc()
						.build();
				imageLoader.displayImage(Constant.getSharedData(getActivity(),
						"proImage", ""), Avtar, options);
				// Same two-character country display rule as in onResume.
				String C = Constant.getSharedData(getActivity(), "Country", "");
				if (C == null || C.isEmpty()) {
					tvCountry.setText(C);
				} else
					tvCountry.setText(C.substring(0, 2));

			} else {
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the stored alias, web and country to the edit endpoint. On success it shows the saved
	 * alert, and in both cases it refetches the profile so the views match the server.
	 */
	class Editp extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Built in doInBackground, so it uses whatever token is stored when the task runs,
			// including one just saved by EditAc.
			String infoUrl = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/account/"
					+ Constant.getSharedData(getActivity(), "token", "")
					+ "/edit.json/key=" + Constant.Key;

			JSONObject jo;
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("alias", Constant
					.getSharedData(getActivity(), "proName", "")));
			pair.add(new BasicNameValuePair("web", Constant.getSharedData(
					getActivity(), "proWeb", "")));
			pair.add(new BasicNameValuePair("pais", Constant.getSharedData(
					getActivity(), "Country", "")));
			jo = jp.makeHttpRequest(infoUrl, "POST", pair);

			try {
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {

				} else {
					error = jo.getString(Key.Error);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			// The refetch runs on both branches, so after a failed save the views show the
			// server's values rather than the unsaved local ones.
			if (Key.Sucess.equalsIgnoreCase(valid)) {
				new myProfile().execute();
				new AlertDialogManager().showAlertDialog(getActivity(),
						getResources()
								.getString(R.string.alert_account_saved),
						getResources().getString(
								R.string.alert_account_saved2));

			} else {
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
				new myProfile().execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the stored email and a hashed form of the stored password to the account endpoint. On
	 * success it replaces the stored token with the server's response.
	 */
	class EditAc extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		/**
		 * Unlike Editp, this URL is fixed when the task is constructed, using the token stored at
		 * that moment.
		 */
		String url = Constant.BaseUrl
				+ Savedata.lang
				+ "/"
				+ Constant.getSharedData(getActivity(), "Store", "")
				+ "/account/"
				+ Constant.getSharedData(getActivity(), "token", "")
				+ "/account.json/key=" + Constant.Key;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The stored plain password is hashed twice: MD5 of the password is appended to
			// Constant.PasswordSalt's value, that string is hashed again, and the first 16 of the
			// 32 hex characters are sent.
			String finalPass = md(md(Constant.getSharedData(getActivity(),
					"proPass", "")) + Constant.PasswordSalt).substring(0, 16);
			JSONObject jo;
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", Constant
					.getSharedData(getActivity(), "proEmail", "")));
			pair.add(new BasicNameValuePair("pass", finalPass));
			jo = jp.makeHttpRequest(url, "POST", pair);
			try {
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					// The response field here is the new token string. Later requests build their
					// URLs from it.
					Constant.saveSharedData(getActivity(), "token",
							jo.getString(Key.Response));
				} else {
					error = jo.getString(Key.Error);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}
			
			

			return null;
		}

		protected void onPostExecute(Void result) {

			mProgressHUD.dismiss();
			// Only failures are shown. Success stays silent because Editp, which runs after this
			// task, shows the saved alert.
			if (!Key.Sucess.equalsIgnoreCase(valid)) {
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes the account on the server with a GET carrying the key. It shows no progress
	 * indicator.
	 */
	class Deleteac extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String deleteUrl = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/account/"
					+ Constant.getSharedData(getActivity(), "token", "")
					+ "/deleteAccount.json";

			JSONObject jo;
			JSONParser jp = new JSONParser();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.Key));
			jo = jp.makeHttpRequest(deleteUrl, "GET", pair);
			try {
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {

					Splash.traceAnalytics("Cuenta de usuario eliminada.");
				} else {
					error = jo.getString(Key.Error);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				valid = getResources().getString(R.string.alert_nointernet1);
				error = getResources().getString(R.string.alert_nointernet2);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			// After a successful delete, local data is cleared and MainActivity is restarted on a
			// fresh task, as on sign-out.
			if (Key.Sucess.equalsIgnoreCase(valid)) {
				Constant.clearData(getActivity());
				startActivity(new Intent(getActivity(), MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			} else {
				// A failed delete always shows the fixed delete-error message, not the error field
				// returned by the server.
				new AlertDialogManager()
						.showAlertDialog(
								getActivity(),
								valid,
								getResources().getString(
										R.string.alert_account_delete_error));
			}
			super.onPostExecute(result);
		}
	}
}
