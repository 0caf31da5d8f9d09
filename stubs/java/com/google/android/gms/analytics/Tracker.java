// Stand-in for Google Analytics' Tracker: each hit gets the tracking id and current
// screen name and is logged instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private boolean advertisingIdCollection;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("trackingId", trackingId);
		hit.put("advertisingIdCollection", String.valueOf(advertisingIdCollection));
		if (screenName != null) {
			hit.put("screenName", screenName);
		}
		Log.d("Tracker", hit.toString());
	}
}
