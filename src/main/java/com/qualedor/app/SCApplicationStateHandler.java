/*
 * A single delayed Runnable on the main looper marks the app as gone. Each pause re-arms it and
 * each resume cancels it, and a resume reports the return to the foreground only if the Runnable
 * already ran.
 */
package com.qualedor.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Works out from the screens' pauses and resumes whether the app went to the background.
 * Moving between the app's own screens pauses one and resumes the next at once, so a pause that
 * no resume follows within BACKGROUND_DELAY_MS means the app left the screen.
 */
public class SCApplicationStateHandler {

	private static final long BACKGROUND_DELAY_MS = 1500;

	private SCApplicationStateListener _listener;
	private Handler _handler = new Handler(Looper.getMainLooper());
	private boolean _inBackground = false;

	private Runnable _enterBackground = new Runnable() {
		public void run() {
			// Set before notifying, so the next resume knows to report the foreground.
			_inBackground = true;
			_listener.applicationDidEnterBackground();
		}
	};

	public SCApplicationStateHandler(SCApplicationStateListener listener) {
		_listener = listener;
	}

	// Called by every screen's onPause
	public void setActivityPaused() {
		// Removing first keeps at most one pending callback; e.g. a pause at 0 ms followed by a
		// resume at 300 ms cancels it, and nothing is reported.
		_handler.removeCallbacks(_enterBackground);
		_handler.postDelayed(_enterBackground, BACKGROUND_DELAY_MS);
	}

	// Called by every screen's onResume
	public void setActivityResumed() {
		_handler.removeCallbacks(_enterBackground);
		if (_inBackground) {
			_inBackground = false;
			_listener.applicationDidEnterForeground();
		}
	}
}
