/*
 * Hands out analytics trackers, creating each one the first time its name is asked for and reusing
 * it after that.
 */
package com.project.freelancehunt;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker per tracker name, made on first use.
 */
public class FreelancehuntApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized, so two threads asking at once for the same name get one shared tracker rather
	 * than two.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}
}
