/*
 * Pins an activity to the orientation it is currently showing and later releases it:
 * disableRotation combines the display rotation with the configuration orientation to choose a
 * fixed orientation, and enableRotation returns to unspecified. Appdetail wraps its blocking info
 * request between the two calls.
 */
package com.garlaren.appsdrop.constant;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

public class Util {


	public static void disableRotation(final Activity activity) {
		int currentScreenOrientation = activity.getResources().getConfiguration().orientation;
		int currentScreenRotation = activity.getWindowManager().getDefaultDisplay().getOrientation();

		int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		int SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		// Reverse orientations are not available up to Froyo
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		// Rotations 0 and 90 map to plain portrait or landscape, 180 and 270 to the reverse ones;
		// for example a phone held upside down in portrait reports rotation 180 and orientation
		// portrait, so reverse portrait is requested. An orientation that is neither portrait nor
		// landscape requests nothing.
		switch (currentScreenRotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_90:
			if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if (currentScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case Surface.ROTATION_180:
		case Surface.ROTATION_270:
			if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			else if (currentScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			break;
		}
	}

	public static void enableRotation(final Activity activity) {
		
		
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
