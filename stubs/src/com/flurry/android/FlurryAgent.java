// Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent): Maven Central serves it
// only as a newer AAR (13.1.0 checked) without onStartSession(Context,String) and onPageView(), which
// QBFlurry calls. It holds the static calls QBFlurry makes and writes each one to android.util.Log
// under the tag "FlurryAgent"; timed events report their length in ms.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Each call is only written to the log and nothing leaves the device, unlike the real FlurryAgent,
 * which reports sessions and events to Flurry's servers.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean reportLocation;
	private static int pageViews;
	private static final HashMap<String, Long> timedEventStarts = new HashMap<String, Long>();

	public static synchronized void setReportLocation(boolean report) {
		reportLocation = report;
		Log.i(TAG, "report location: " + reportLocation);
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		pageViews = 0;
		Log.i(TAG, "session started with key " + apiKey + " from " + context.getClass().getName()
				+ (reportLocation ? " (reporting location)" : ""));
	}

	public static synchronized void onEndSession(Context context) {
		Log.i(TAG, "session ended from " + context.getClass().getName() + " after " + pageViews + " page views");
	}

	public static synchronized void logEvent(String eventId) {
		Log.i(TAG, "event: " + eventId);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event: " + eventId + " " + parameters);
	}

	public static synchronized void logEvent(String eventId, boolean timed) {
		if (timed) {
			timedEventStarts.put(eventId, System.currentTimeMillis());
			Log.i(TAG, "timed event started: " + eventId);
		} else {
			Log.i(TAG, "event: " + eventId);
		}
	}

	public static synchronized void endTimedEvent(String eventId) {
		Long start = timedEventStarts.remove(eventId);
		if (start == null) {
			Log.w(TAG, "timed event ended without a start: " + eventId);
		} else {
			Log.i(TAG, "timed event ended: " + eventId + " after " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	public static synchronized void onError(String errorId, String message, String errorClass) {
		Log.i(TAG, "error: " + errorId + " | " + message + " | " + errorClass);
	}

	public static synchronized void onPageView() {
		pageViews++;
		Log.i(TAG, "page view " + pageViews);
	}
}
