// Stand-in for the old Google Analytics tracker for Android
// (com.google.android.apps.analytics.GoogleAnalyticsTracker), which is not served by Maven Central.
// It holds the calls QBGoogleAnalytics and SCBaseActivity make, writes each hit it is sent to
// android.util.Log under the tag "GoogleAnalyticsTracker" and counts the hits waiting for dispatch.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker instance;

	private String accountId;
	private int pendingHits;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "session started for " + accountId + " from " + context.getClass().getName());
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		pendingHits++;
		Log.i(TAG, "event: " + category + " | " + action + " | " + label + " | " + value);
	}

	public synchronized void trackPageView(String page) {
		pendingHits++;
		Log.i(TAG, "page view: " + page);
	}

	/**
	 * Only logs the waiting hits and sets the count back to zero, while the real tracker's
	 * dispatch() sends the queued hits to Google Analytics.
	 */
	public synchronized void dispatch() {
		Log.i(TAG, "dispatched " + pendingHits + " hits for " + accountId);
		pendingHits = 0;
	}

	public synchronized void stopSession() {
		Log.i(TAG, "session stopped for " + accountId + " with " + pendingHits + " hits not dispatched");
		accountId = null;
	}
}
