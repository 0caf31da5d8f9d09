/*
 * Initialises the shared Universal Image Loader once when the process starts, so later
 * displayImage calls find it ready, and creates one analytics tracker per TrackerName on first
 * request, reusing it after that.
 */
package com.garlaren.appsdrop;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * Sets up Universal Image Loader and hands out the analytics trackers.
 */
public class MyApplication extends Application {

	private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * Holds at most one tracker per TrackerName; only getTracker fills it, under its lock.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Synchronized so two threads asking at once for the same name get one tracker rather than
	 * each creating its own.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
