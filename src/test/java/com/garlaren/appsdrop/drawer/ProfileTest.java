/*
 * Robolectric tests of the profile screen reached from MainActivity. Each test signs up a fresh
 * account, starts the app, opens the profile and drives it through its buttons. Edits go through
 * the Edit screen, the country through ProfileCountry and the avatar through an image picker
 * answered by PickedImages. After each of those screens, resume(main) brings MainActivity back so
 * the profile reloads, and save(main) sends the changes. The results are checked both on the
 * profile's views and in the account read back by token. The last test points Constant.BaseUrl at
 * an unreachable address and restores it in a finally block.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ProfileTest extends AccountSteps {

	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards; it holds the PNG
	 * files the picture tests pick.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void profileShowsTheAccountFromTheServer() throws Exception {
		// The account is filled in through the edit endpoint before the app starts, so the
		// profile's first load must already show these values. Note that the country goes in under
		// the key "pais".
		String token = signUp("prof.view@example.com", "secret1");
		request("POST", "account/" + token + "/edit.json", "alias", "Vera View", "web", "http://vera.example",
				"pais", "ES");
		View profile = openProfile(startApp());
		// The alias is expected in two views, the profile header (tvProName) and uname.
		assertEquals("Vera View", text(profile, R.id.tvProName));
		assertEquals("Vera View", text(profile, R.id.uname));
		assertEquals("prof.view@example.com", text(profile, R.id.tvProEmail));
		assertEquals("http://vera.example", text(profile, R.id.tvProWeb));
		assertEquals("ES", text(profile, R.id.tvProCountry));
		ImageView avatar = (ImageView) profile.findViewById(R.id.avtar);
		// The avatar loads asynchronously. A RoundedBitmapDisplayer wraps the bitmap it displays
		// in a RoundedDrawable, so this wait ends only once a real image has been loaded and shown
		// through that displayer.
		waitUntil(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void editedNameEmailPasswordAndWebAreSavedAndTheNewPasswordSignsIn() throws Exception {
		String token = signUp("prof.edit@example.com", "secret1");
		MainActivity main = startApp();
		View profile = openProfile(main);
		// edit answers what Edit showed before the new text was typed, so this checks that Edit
		// opens prefilled with the current email.
		assertEquals("prof.edit@example.com", edit(main, R.id.pro_email, "prof.edited@example.com"));
		edit(main, R.id.pro_name, "Ed Itor");
		edit(main, R.id.pro_pass, "newpass2");
		edit(main, R.id.pro_web, "http://ed.example");
		// These values appear after resume and before any save, so the profile shows local edits
		// straight away.
		assertEquals("Ed Itor", text(profile, R.id.tvProName));
		assertEquals("http://ed.example", text(profile, R.id.tvProWeb));

		save(main);
		// The saved account is read back by token; the password is not among its fields, so the
		// later sign-in checks it instead.
		JSONObject saved = standIn(token);
		assertEquals("Ed Itor", saved.getString("alias"));
		assertEquals("prof.edited@example.com", saved.getString("email"));
		assertEquals("http://ed.example", saved.getString("web"));

		// Signing out asks for confirmation; confirm() accepts it, and a new MainActivity is
		// started.
		profile.findViewById(R.id.pro_signout).performClick();
		confirm();
		// The my-account row of the new MainActivity opens the Myaccount sign-in screen.
		next(MainActivity.class).findViewById(R.id.myaccoutnLayout).performClick();
		Myaccount account = next(Myaccount.class);
		((EditText) account.findViewById(R.id.ed_Email)).setText("prof.edited@example.com");
		((EditText) account.findViewById(R.id.ed_pas)).setText("newpass2");
		account.findViewById(R.id.ivLogin).performClick();
		// The profile shows the saved alias only if the edited email and the new password signed
		// in.
		assertEquals("Ed Itor", text(profile(next(MainActivity.class)), R.id.tvProName));
	}

	@Test
	public void chosenCountryIsShownAndSentOnSave() throws Exception {
		String token = signUp("prof.country@example.com", "secret1");
		MainActivity main = startApp();
		View profile = openProfile(main);
		// Before any choice the profile shows "US" for a freshly signed-up account.
		assertEquals("US", text(profile, R.id.tvProCountry));
		profile.findViewById(R.id.pro_country).performClick();
		ProfileCountry countries = next(ProfileCountry.class);
		// The country list is filled asynchronously, so items are read only once an adapter is
		// set.
		waitUntil(() -> countries.getListAdapter() != null);
		ListView list = countries.getListView();
		assertEquals("España", list.getAdapter().getItem(1));
		// Position 1 is clicked with the row view the adapter builds, so the list marks it as
		// checked.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(list.isItemChecked(1));
		// Up finishes ProfileCountry; the choice reaches the profile only when MainActivity
		// resumes.
		shadowOf(countries).clickMenuItem(android.R.id.home);
		assertTrue(countries.isFinishing());
		resume(main);
		assertEquals("ES", text(profile, R.id.tvProCountry));

		save(main);
		assertEquals("ES", standIn(token).getString("country"));
		// After the save reload the profile must still show the chosen country.
		assertEquals("ES", text(profile, R.id.tvProCountry));
	}

	@Test
	public void pickedPictureIsUploadedAndShownAsTheAvatar() throws Exception {
		String token = signUp("prof.picture@example.com", "secret1");
		File png = folder.newFile("picked.png");
		// An 8x8 RGB image written as PNG gives the picker a valid image file whose bytes can be
		// compared later.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// This registers PickedImages for the picked.images authority, so content URIs under it
		// resolve to the file at their path.
		Robolectric.setupContentProvider(PickedImages.class, "picked.images");
		MainActivity main = startApp();
		View profile = openProfile(main);

		profile.findViewById(R.id.avtar).performClick();
		// The avatar click must start a GET_CONTENT request for images, for a result.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://picked.images" + png.getAbsolutePath())));

		// The upload is done once the account's img URL points under /img/u/ instead of the
		// default avatar.
		waitUntil(() -> standIn(token).getString("img").contains("/img/u/"));
		String url = standIn(token).getString("img");
		// This waits until the app itself has fetched the new avatar by its path.
		waitUntil(() -> api.requests().contains("GET " + new URL(url).getPath()));
		// The image served at the saved URL must equal the picked file byte for byte.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void withTheApiOutOfReachDeleteSaveAndPictureSayNoConnectionAndTheAccountStays() throws Exception {
		String token = signUp("prof.offline@example.com", "secret1");
		File png = folder.newFile("offline.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		Robolectric.setupContentProvider(PickedImages.class, "picked.images");
		MainActivity main = startApp();
		View profile = openProfile(main);
		// unreachable() points the app at an address that cannot be reached and returns the value
		// to restore.
		String base = unreachable();
		try {
			profile.findViewById(R.id.pro_deleteac).performClick();
			confirm();
			awaitAlert("No connection", "The account could not be deleted. Please try again later.");
			// A failed delete must leave the stored token in place.
			assertEquals(token, pref("token"));

			shadowOf(main).clickMenuItem(R.id.action_save);
			awaitAlert("No connection", "Check your internet connection and try again.");
			profile.findViewById(R.id.avtar).performClick();
			// The picker intent is answered at once, so the upload fails on the unreachable
			// address.
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://picked.images" + png.getAbsolutePath())));
			awaitAlert("No connection", "Check your internet connection and try again.");
		} finally {
			// Constant.BaseUrl is static, so it is restored in finally; a failed assertion would
			// otherwise leave later code in the same JVM on the unreachable address.
			Constant.BaseUrl = base;
		}
		// Once the address is restored, the account must still exist on the API and still show on
		// the profile.
		assertTrue(api.hasUser("prof.offline@example.com"));
		assertEquals("prof.offline@example.com", text(profile, R.id.tvProEmail));
	}

	/** The gallery's part: answers each content URI with the file at the URI's path. */
	public static class PickedImages extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; it keeps no state.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// This returns one row with a single DATA column holding the URI's path. Code that
			// reads the image path from MediaStore's DATA column therefore gets the real file
			// path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is typed as PNG, whatever its path.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Edits one profile row in Edit, saves it with Up and comes back; answers the value Edit showed. */
	private static String edit(MainActivity main, int row, String value) throws Exception {
		// The profile view is fetched again from main rather than cached, since the caller may
		// hold a different MainActivity.
		profile(main).findViewById(row).performClick();
		Edit edit = next(Edit.class);
		EditText field = (EditText) edit.findViewById(R.id.ed);
		// The shown text is read before it is overwritten, because it is the return value.
		String shown = field.getText().toString();
		field.setText(value);
		// Up saves the field and finishes Edit; the assertion checks that it did finish.
		shadowOf(edit).clickMenuItem(android.R.id.home);
		assertTrue(edit.isFinishing());
		// Robolectric moves lifecycles only when told, so MainActivity's return to the front is
		// driven here.
		resume(main);
		return shown;
	}

	/** Profile's save menu, until the "saved" alert shows and the profile has reloaded. */
	private static void save(MainActivity main) throws Exception {
		shadowOf(main).clickMenuItem(R.id.action_save);
		// This waits for both an alert title and the end of the busy state, so the alert's text is
		// read only after the save has finished.
		waitUntil(() -> title() != null && !busy());
		assertAlert("Profile saved", "Your changes have been saved.");
	}

	/** MainActivity comes back to the front, as when the screen it started finishes. */
	private static void resume(MainActivity main) throws Exception {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// Pause, then resume, as when a screen on top finishes; settle() lets queued work run
		// before callers read views.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		settle();
	}
}
