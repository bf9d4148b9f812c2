// Stand-in for App47's embedded agent logger (com.app47.embeddedagent.EmbeddedAgentLogger), which
// is not served by Maven Central. It writes what it is sent to android.util.Log.
package com.app47.embeddedagent;

import android.util.Log;

public class EmbeddedAgentLogger {

	private static final String TAG = "EmbeddedAgentLogger";

	public static void i(String message) {
		Log.i(TAG, message);
	}
}
