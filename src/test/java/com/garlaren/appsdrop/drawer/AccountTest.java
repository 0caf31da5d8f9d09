/*
 * Drives the account screens end to end: e-mail and Facebook sign-in, registration, password
 * recovery, sign-out, account deletion and notification settings. Each test starts the app, clicks
 * through the drawer to Myaccount, Register, Forgotpass, Profile or Notification, and then checks
 * the alert shown as well as what the server and the shared preferences hold afterwards.
 * Constant.BaseUrl is a static field, so the test that points it at an unreachable address puts it
 * back in a finally block. That way it cannot leak into later tests even when an assertion fails.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Takes its dialog, profile and server helpers from AccountSteps and AppTest.
 */
public class AccountTest extends AccountSteps {

	@Test
	public void signInChecksTheFormThenTheServerThenShowsTheProfile() throws Exception {
		// The server knows this account but the app starts signed out, so the account row opens
		// Myaccount and not Profile.
		existingUser("acct.signin@example.com");
		Myaccount account = openMyaccount(startApp());

		// Each row holds an email, a password and the expected message. The alert is asserted at
		// once without waiting, so these forms are refused before any request is made.
		String[][] refused = { { "", "secret1", "Enter a valid email address." },
				{ "acct.signin@example", "secret1", "Enter a valid email address." },
				{ "acct.signin@example.com", "", "Enter your password." } };
		for (String[] c : refused) {
			signIn(account, c[0], c[1]);
			assertAlert("Could not log in", c[2]).dismiss();
		}
		// A wrong password passes the form checks, so the alert comes from the server's reply. It
		// needs waitUntil, and its title is the HTTP status.
		signIn(account, "acct.signin@example.com", "wrong1");
		waitUntil(() -> "401".equals(title()));
		assertAlert("401", "Incorrect email or password");

		// The spaces around the email still lead to the profile of the plain address, so the form
		// trims what it reads before using it.
		signIn(account, " acct.signin@example.com ", "secret1");
		MainActivity main = next(MainActivity.class);
		assertEquals("acct.signin@example.com", text(profile(main), R.id.tvProEmail));
		// A non-empty token in the preferences is how the signed-in session shows up locally.
		assertFalse(pref("token").isEmpty());
	}

	@Test
	public void facebookSignInSendsEmailAliasAndIdAndKeepsTheToken() throws Exception {
		// With no active Facebook session, clicking the login button starts a fresh sign-in as the
		// user set on the next line.
		Session.setActiveSession(null);
		LoginButton.setStandInUser("fb-77", "Faye Book", "acct.fb@example.com");
		Myaccount account = openMyaccount(startApp());
		account.findViewById(R.id.fb_login_button).performClick();

		MainActivity main = next(MainActivity.class);
		View profile = profile(main);
		assertEquals("acct.fb@example.com", text(profile, R.id.tvProEmail));
		assertEquals("Faye Book", text(profile, R.id.tvProName));
		assertFalse(pref("token").isEmpty());
		// The Facebook id was sent and kept: the id alone finds the same account.
		String again = request("POST", "users/signupFacebook.json", "facebook", "fb-77").getString("response");
		assertEquals("acct.fb@example.com", standIn(again).getString("email"));
	}

	@Test
	public void facebookSignInWithoutAnEmailSignsInByTheFacebookId() throws Exception {
		Session.setActiveSession(null);
		// With no email, profile() cannot be used because it waits for a non-empty email field.
		// The test instead waits for the Facebook name to reach the profile.
		LoginButton.setStandInUser("fb-78", "Nia Nomail", null);
		try {
			openMyaccount(startApp()).findViewById(R.id.fb_login_button).performClick();
			MainActivity main = next(MainActivity.class);
			waitUntil(() -> shown(main) instanceof Profile && !busy()
					&& "Nia Nomail".equals(text(shown(main).getView(), R.id.tvProName)));
			assertFalse(pref("token").isEmpty());
		} finally {
			// Restored in finally so that a failure above still leaves the login button with a
			// user that has an email.
			LoginButton.setStandInUser("100001", "Facebook User", "fb.user@example.com");
		}
	}

	@Test
	public void withTheApiOutOfReachSignInRegisterAndRecoverSayNoConnection() throws Exception {
		Session.setActiveSession(null);
		Myaccount account = openMyaccount(startApp());
		// unreachable() hands back the previous base URL, which the finally block writes back.
		String base = unreachable();
		try {
			signIn(account, "acct.offline@example.com", "secret1");
			awaitAlert("No connection", "Check your internet connection and try again.");
			account.findViewById(R.id.fb_login_button).performClick();
			// Offline, the Facebook path ends in the generic log-in failure alert and not in the
			// no-connection one.
			awaitAlert("Could not log in", "Could not log in");

			// Register and Forgotpass open from the same Myaccount screen. Each alert is awaited
			// and dismissed before the next click, so the next awaitAlert cannot match a stale
			// dialog.
			account.findViewById(R.id.rl_signup).performClick();
			signUpWith(next(Register.class), "acct.offline@example.com", "secret1", "secret1");
			awaitAlert("No connection", "Check your internet connection and try again.");
			account.findViewById(R.id.tv_fpass).performClick();
			Forgotpass forgot = next(Forgotpass.class);
			((EditText) forgot.findViewById(R.id.ed_user_recover)).setText("acct.offline@example.com");
			forgot.findViewById(R.id.btnRecover).performClick();
			awaitAlert("No connection", "Check your internet connection and try again.");
		} finally {
			Constant.BaseUrl = base;
		}
		// None of the four failed attempts may leave a session token behind.
		assertEquals("", pref("token"));
	}

	@Test
	public void registerChecksTheFormAndTakenEmailThenIsSignedIn() throws Exception {
		existingUser("acct.taken@example.com");
		openMyaccount(startApp()).findViewById(R.id.rl_signup).performClick();
		Register register = next(Register.class);

		// Rows of email, password, repeated password and expected message, all refused on the form
		// before any request.
		String[][] refused = { { "acct.new@example", "secret1", "secret1", "Enter a valid email address." },
				{ "acct.new@example.com", "", "", "Enter a password." },
				{ "acct.new@example.com", "secret1", "secret2", "Repeat the same password to confirm it." } };
		for (String[] c : refused) {
			signUpWith(register, c[0], c[1], c[2]);
			assertAlert("Sign-up error", c[3]).dismiss();
		}
		signUpWith(register, "acct.taken@example.com", "secret1", "secret1");
		// The taken email gets through the form, and the server answers with a 409 titled alert.
		waitUntil(() -> "409".equals(title()));
		assertAlert("409", "This email is already registered");
		// Neither the refused forms nor the 409 reply may have created the new account.
		assertFalse(api.hasUser("acct.new@example.com"));

		signUpWith(register, "acct.new@example.com", "secret1", "secret1");
		MainActivity main = next(MainActivity.class);
		assertEquals("acct.new@example.com", text(profile(main), R.id.tvProEmail));
		assertTrue(api.hasUser("acct.new@example.com"));
	}

	@Test
	public void recoverPasswordAnswersUnknownAndKnownEmails() throws Exception {
		existingUser("acct.forgot@example.com");
		openMyaccount(startApp()).findViewById(R.id.tv_fpass).performClick();
		Forgotpass forgot = next(Forgotpass.class);
		EditText email = (EditText) forgot.findViewById(R.id.ed_user_recover);

		email.setText("acct.nobody@example.com");
		forgot.findViewById(R.id.btnRecover).performClick();
		waitUntil(() -> "404".equals(title()));
		assertAlert("404", "Email not found");

		email.setText("acct.forgot@example.com");
		forgot.findViewById(R.id.btnRecover).performClick();
		// The 404 alert stays the latest dialog until the answer to the second request shows, so
		// the wait is for the title to change.
		waitUntil(() -> !"404".equals(title()));
		assertAlert("App Guide", "We have sent your password to your email address.");
		// Confirming the recovery alert leaves Forgotpass and returns to MainActivity.
		confirm();
		next(MainActivity.class);
	}

	@Test
	public void signOutForgetsTheAccountAndTheDrawerOpensMyaccount() throws Exception {
		// Signing up before startApp means the app opens signed in, so openProfile reaches
		// Profile.
		signUp("acct.out@example.com", "secret1");
		MainActivity main = startApp();
		openProfile(main).findViewById(R.id.pro_signout).performClick();
		assertAlert("Log out", "Do you want to log out of your account?");
		confirm();

		// These are the same six keys that clearData empties.
		for (String key : new String[] { "token", "proName", "proEmail", "proPass", "proWeb", "proImage" }) {
			assertEquals(key, "", pref(key));
		}
		openMyaccount(next(MainActivity.class));
		// Signing out only forgets the local session: the server account remains, unlike in the
		// delete test below.
		assertTrue(api.hasUser("acct.out@example.com"));
	}

	@Test
	public void deleteAccountRemovesTheUserFromTheServer() throws Exception {
		signUp("acct.delete@example.com", "secret1");
		MainActivity main = startApp();
		openProfile(main).findViewById(R.id.pro_deleteac).performClick();
		assertAlert("Delete account", "Your account and your lists will be deleted. Do you want to continue?");
		confirm();

		next(MainActivity.class);
		assertFalse(api.hasUser("acct.delete@example.com"));
		assertEquals("", pref("token"));
	}

	@Test
	public void notificationTogglesShowOnlySignedInAndKeepTheirState() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.settingLayout).performClick();
		settle();
		// While signed out, the settings screen hides the notifications row.
		assertEquals(View.GONE, shown(main).getView().findViewById(R.id.noti).getVisibility());

		// Signing in after startApp works because the settings screen is shown again below and
		// reads the state at that moment.
		signUp("acct.notify@example.com", "secret1");
		Notification notification = openNotifications(main);
		((ToggleButton) notification.findViewById(R.id.tg_price)).performClick();
		((ToggleButton) notification.findViewById(R.id.tg_frnd)).performClick();
		// The home item must finish the screen. The toggles clicked above are then read back from
		// a fresh instance.
		notification.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(notification.isFinishing());

		notification = openNotifications(main);
		// Price and friends were each clicked once, and wish-list was left alone, so only the
		// first two read as checked.
		assertTrue(((ToggleButton) notification.findViewById(R.id.tg_price)).isChecked());
		assertFalse(((ToggleButton) notification.findViewById(R.id.tg_whish)).isChecked());
		assertTrue(((ToggleButton) notification.findViewById(R.id.tg_frnd)).isChecked());
	}

	@Test
	public void notificationsOpenWhereTheActionBarHasNoTitleViewOfThatId() throws Exception {
		// The theme is set before setup() so that it applies when onCreate builds the action bar.
		// The screen must still show its title under this theme.
		ActivityController<Notification> controller = Robolectric.buildActivity(Notification.class);
		controller.get().setTheme(android.R.style.Theme_Material_Light);
		Notification notification = controller.setup().get();
		assertEquals("Notifications", String.valueOf(notification.getActionBar().getTitle()));
	}

	/**
	 * Asserts that the row is visible before clicking it, so this helper only works while signed
	 * in.
	 */
	private static Notification openNotifications(MainActivity main) throws Exception {
		main.findViewById(R.id.settingLayout).performClick();
		settle();
		View noti = shown(main).getView().findViewById(R.id.noti);
		assertEquals(View.VISIBLE, noti.getVisibility());
		noti.performClick();
		return next(Notification.class);
	}

	/** A user the stand-in knows, with the password secret1, and the app signed out. */
	private static void existingUser(String email) throws Exception {
		signUp(email, "secret1");
		Constant.clearData(RuntimeEnvironment.getApplication());
	}

	private static Myaccount openMyaccount(MainActivity main) throws Exception {
		main.findViewById(R.id.myaccoutnLayout).performClick();
		return next(Myaccount.class);
	}

	private static void signIn(Myaccount account, String email, String password) {
		((EditText) account.findViewById(R.id.ed_Email)).setText(email);
		((EditText) account.findViewById(R.id.ed_pas)).setText(password);
		account.findViewById(R.id.ivLogin).performClick();
	}

	private static void signUpWith(Register register, String email, String password, String again) {
		((EditText) register.findViewById(R.id.ed_user)).setText(email);
		((EditText) register.findViewById(R.id.ed_pass1)).setText(password);
		((EditText) register.findViewById(R.id.ed_pas)).setText(again);
		register.findViewById(R.id.btnSignup).performClick();
	}
}
