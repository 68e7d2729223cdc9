/*
 * Keeps one Google Analytics Tracker per TrackerName for the whole application, building it on the
 * first request for that name and returning the same one afterwards.
 */
package com.alsaria.calls;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyCallApplication extends Application {

	private static final String TRACKING_ID = "UA-00000000-0";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so that two threads asking for the same name at once cannot each build a
	 * tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
		}
		return mTrackers.get(trackerId);
	}
}
