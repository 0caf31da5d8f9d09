// Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are
// there unless a test sets `available` to an error code; the codes for missing, outdated and
// disabled services (1 to 3) are errors the user can fix.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int available = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return available;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode >= 1 && errorCode <= 3;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.create();
	}
}
