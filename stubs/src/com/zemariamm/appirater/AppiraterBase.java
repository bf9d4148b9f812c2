// Stand-in for the appirater base class (com.zemariamm.appirater.AppiraterBase), which is not
// served by Maven Central. SCBaseActivity creates one and forwards the three answers of a rating
// prompt to it; the app's own AppRater shows the prompt and keeps its counters. This stand-in
// writes each answer to android.util.Log under the tag "AppiraterBase".
package com.zemariamm.appirater;

import android.util.Log;

public class AppiraterBase {

	private static final String TAG = "AppiraterBase";

	public AppiraterBase() {
	}

	public void processNever() {
		Log.i(TAG, "never: no more rating prompts for this version");
	}

	public void processRate() {
		Log.i(TAG, "rate: the user chose to rate the app");
	}

	public void processRemindMe() {
		Log.i(TAG, "remind me: ask again later");
	}
}
