/*
 * Keeps a shared-data flag "lock" in step with the screen: it is set to "N" when the screen turns
 * off and "Y" when it turns on. User-present broadcasts are only logged.
 */
package com.garlaren.appsdrop.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlaren.appsdrop.constant.Constant;

public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The string comparison is called on the received action, so a broadcast with no action
		// would throw here.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Log.v("$$$$$$", "In Method:  ACTION_SCREEN_OFF");
			Constant.saveSharedData(context, "lock", "N");
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			Constant.saveSharedData(context, "lock", "Y");
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			Log.v("$$$$$$", "In Method:  ACTION_USER_PRESENT");
		}

	}

}
