/*
 * Builds a dialog with no title that holds a spinner and, when the message is non-empty, a line of
 * text. It shows the dialog and returns it so the caller can dismiss it when the work ends.
 */
package com.garlaren.appsdrop.constant;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog shown while a request runs.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message,
			boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not scaled for density.
		layout.setPadding(30, 30, 30, 30);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		layout.addView(spinner);
		if (message != null && message.length() > 0) {
			TextView text = new TextView(context);
			text.setText(message);
			layout.addView(text);
		}
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// When cancelable is true, backing out of the dialog calls this listener; null is
		// accepted.
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
