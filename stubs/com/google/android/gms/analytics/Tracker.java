// Stand-in for Google Play Services analytics: a hit is written to the log with the screen
// name it was sent for; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		// Only the hit type is logged; the real tracker sends every entry.
		Log.i("Analytics", trackingId + " " + hit.get("&t") + ": " + screenName);
	}
}
