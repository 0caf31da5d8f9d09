package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.garlaren.appsdrop.AppTest;
import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.ProgressHUD;


import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Steps that the account and profile tests share. */
public abstract class AccountSteps extends AppTest {

	/** The drawer's Account row, when signed in: the Profile page once it has loaded. */
	static View openProfile(MainActivity main) throws Exception {
		main.findViewById(R.id.myaccoutnLayout).performClick();
		return profile(main);
	}

	/** The Profile page, once its values have come from the stand-in. */
	static View profile(MainActivity main) throws Exception {
		waitUntil(() -> shown(main) instanceof Profile && !text(shown(main).getView(), R.id.tvProEmail).isEmpty()
				&& !busy());
		return shown(main).getView();
	}

	/** Whether a request's progress dialog still shows. */
	static boolean busy() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressHUD && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** The title of the alert on top, or null. */
	static String title() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	/** The alert on top, which must be showing with this title and message. */
	static AlertDialog assertAlert(String title, String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(title, String.valueOf(shadowOf(d).getTitle()));
		if (message != null) {
			assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
		}
		return d;
	}

	/** Waits until no request runs and an alert with this title shows, checks its message and closes it. */
	static void awaitAlert(String title, String message) throws Exception {
		waitUntil(() -> title.equals(title()) && ShadowAlertDialog.getLatestAlertDialog().isShowing() && !busy());
		assertAlert(title, message).dismiss();
	}

	/** Presses the positive button of the alert on top. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in's profile of the user with this token. */
	static JSONObject standIn(String token) throws Exception {
		return request("GET", "account/" + token + "/info/basic.json").getJSONObject("response");
	}
}
