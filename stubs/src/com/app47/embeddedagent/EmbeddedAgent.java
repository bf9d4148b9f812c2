// Stand-in for App47's embedded agent (com.app47.embeddedagent.EmbeddedAgent), which is not served
// by Maven Central. It holds the static calls the app makes and writes each one to
// android.util.Log under the tag "EmbeddedAgent"; timed events report their length in ms.
package com.app47.embeddedagent;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class EmbeddedAgent {

	private static final String TAG = "EmbeddedAgent";

	private static String appId;
	private static final HashMap<String, Long> timedEventStarts = new HashMap<String, Long>();

	public static synchronized void configureAgentWithAppID(Context context, String appID) {
		appId = appID;
		Log.i(TAG, "configured app " + appId + " from " + context.getClass().getName());
	}

	public static synchronized void sendGenericEvent(String event) {
		Log.i(TAG, "generic event: " + event);
	}

	public static synchronized void sendGenericEvent(String event, String message, String detail) {
		Log.i(TAG, "generic event: " + event + " | " + message + " | " + detail);
	}

	public static synchronized void sendEvent(String event) {
		Log.i(TAG, "event: " + event);
	}

	public static synchronized void onPause(Context context) {
		Log.i(TAG, "pause: " + context.getClass().getName());
	}

	public static synchronized void onResume(Context context) {
		Log.i(TAG, "resume: " + context.getClass().getName());
	}

	public static synchronized void startTimedEvent(String event) {
		timedEventStarts.put(event, System.currentTimeMillis());
		Log.i(TAG, "timed event started: " + event);
	}

	public static synchronized void endTimedEvent(String event) {
		Long start = timedEventStarts.remove(event);
		if (start == null) {
			Log.w(TAG, "timed event ended without a start: " + event);
		} else {
			Log.i(TAG, "timed event ended: " + event + " after " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
