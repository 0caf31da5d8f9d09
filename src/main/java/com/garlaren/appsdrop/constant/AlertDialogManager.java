package com.garlaren.appsdrop.constant;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a simple alert with one OK button. Title or message may be null.
 */
public class AlertDialogManager {

	public void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}
}
