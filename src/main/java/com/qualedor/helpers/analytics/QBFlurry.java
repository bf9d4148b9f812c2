package com.qualedor.helpers.analytics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Static wrapper around FlurryAgent. A non-null flurryKey marks a running session, and all logging
 * calls are skipped with a warning while it is null. Flurry exceptions are caught and logged.
 */
public class QBFlurry {

    private static String flurryKey;
    
    static {
    	flurryKey = null;
    }
    
    /**
     * Public and non-final; the value read at session start is what flurryKey records.
     */
    public static String FLURRY_APP_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Starts Flurry session with the specified API key. A Flurry session will
     * be run with location services.
     */
    public static void startSessionWithLocationServices(Context context) {
    	if (flurryKey == null) {
			try {
				// Set before onStartSession so the setting is already in place when the session
				// begins.
				FlurryAgent.setReportLocation(true);

				FlurryAgent.onStartSession(context, FLURRY_APP_KEY);

				// Set before the start event is logged. If that logEvent throws, the session still
				// counts as running.
				flurryKey = FLURRY_APP_KEY;

				Log.i("FlurryAgent.onStartSession", "started with location services");

				FlurryAgent.logEvent("Application started");

			} catch (Exception e) {
				Log.e("FlurryAgent.onStartSession",
						"Error in initializing Flurry : " + e.getMessage());
			}
		} else {
			Log.w("FlurryAgent.onStartSession",
					"Attempt to initialize multiple flurry sessions. Another session is already running.");
		}
    }

    /**
     * Starts Flurry session with the specified API key. A Flurry session will
     * be run without location services.
     */
    public static void startSession(Context context) {
    	if (context == null) {
			Log.w("FlurryAgent.onStartSession",
					"Attempt to initialize without active context");
		} else if (flurryKey == null) {
			try {
				FlurryAgent.setReportLocation(false);

				FlurryAgent.onStartSession(context, FLURRY_APP_KEY);

				// Same ordering as above: the key is set before the start event, so a failure
				// there leaves the session marked as started.
				flurryKey = FLURRY_APP_KEY;
				
				FlurryAgent.logEvent("Application started");


				Log.i("FlurryAgent.onStartSession", "started");

			} catch (Exception e) {
				Log.e("FlurryAgent.onStartSession",
						"Error in initializing Flurry : " + e.getMessage());
			}
		} else {

			Log.w("FlurryAgent.onStartSession",
					"Attempt to initialize multiple flurry sessions. Another session is already running.");
		}

    }

    /**
     * Ends the current Flurry session.
     */
    public static void endSession(Context context) {
    	if (flurryKey != null) {
			try {
				FlurryAgent.onEndSession(context);
				// Cleared only if onEndSession returns. After a failure the session is still
				// treated as running.
				flurryKey = null;

			} catch (Exception e) {
				Log.e("FlurryAgent.onEndSession",
						"Error ending session : " + e.getMessage());
			}

		}
    }

    /**
     * Returns the Flurry key used during Flurry session start, or null if no
     * session is running.
     */
    public static String getFlurryKey() {
    	return flurryKey;
    }

    /**
     * Log the handled exceptions to Flurry.
     * 
     * @param errorCode
     *            : a coded identifier for the error
     * @param message
     *            : a readable message
     * @param e
     *            : the exception whose class name is sent along
     */
    public static void logError(String errorCode, String message, Exception e) {
    	if (errorCode == null || message == null) {
			Log.w("FlurryAgent.onError", "Flurry is called with null arguements");
		} else if (flurryKey != null) {
			try {
				// A null exception is allowed; an empty string is then sent in its place.
				if(e != null){
					FlurryAgent.onError(errorCode, message,
							e.getClass().getName());

				}
				else{
					FlurryAgent.onError(errorCode, message,
							"");

				}
			} catch (Exception ex) {
				Log.e("FlurryAgent.onLogError", "Error in logging errors : " + ex.getMessage());
			}
		} else {
			Log.w("FlurryAgent.onError", "Flurry is called without initilization");
		}
    	
    }

    /**
     * Log events with parameters. Events contain pairs of key values with
     * strings as keys and values.
     */
    public static void logEvent(String eventId, Map<String, String> parameters) {
    	if (eventId == null ) {
			Log.w("FlurryAgent.logEvent", "Flurry is called with null values");
		} else if (flurryKey != null) {
			try {
				// Only eventId is checked. The parameter map is passed to Flurry unchanged.
				FlurryAgent.logEvent(eventId, parameters);
			} catch (Exception e) {
				Log.e("FlurryAgent.logEvent",
						"Error in logging events : " + e.getMessage());
			}
		} else {
			Log.w("FlurryAgent.logEvent", "Flurry is called without initilization");
		}
    }

    /**
     * Log page view.
     */
    public static void logPageViews() {
    	if (flurryKey != null) {
			try {
				// Counts a page view without any screen name.
				FlurryAgent.onPageView();
			} catch (Exception e) {
				Log.e("FlurryAgent.onLogEvent",
						"Error in logging events : " + e.getMessage());
			}
		} else {
			Log.w("FlurryAgent.onPageView", "Flurry is called without initilization");
		}
    }

    /**
     * Log event with only an event id.
     */
    public static void logEvent(String eventId) {
    	if (eventId == null) {
			Log.w("FlurryAgent.logEvent", "Flurry is called with null values");
		} else if (flurryKey != null) {
			try {
				FlurryAgent.logEvent(eventId);
			} catch (Exception e) {
				Log.e("FlurryAgent.logEvent",
						"Error in logging events : " + e.getMessage());
			}

		} else {
			Log.w("FlurryAgent.logEvent", "Flurry is called without initilization");
		}

    }

    /**
     * Log a timed event.
     */
    public static void logTimedEvent(String eventId) {
    	if (eventId == null) {
			Log.w("FlurryAgent.logEvent", "Flurry is called with null values");
		} else if (flurryKey != null) {
			try {
				// The true flag makes this a timed event. It stays open until endTimedEvent is
				// called with the same id.
				FlurryAgent.logEvent(eventId, true);
			} catch (Exception e) {
				Log.e("FlurryAgent.logEvent",
						"Error in logging events : " + e.getMessage());
			}
		} else {
			Log.w("FlurryAgent.logEvent", "Flurry is called without initilization");
		}
    }

    /**
     * Indicate the end of a timed event.
     */
    public static void endTimedEvent(String eventId) {
    	if (eventId == null) {
			Log.w("FlurryAgent.endTimedEvent", "Flurry is called with null values");
		} else if (flurryKey != null) {
			try {
				FlurryAgent.endTimedEvent(eventId);
			} catch (Exception e) {
				Log.e("FlurryAgent.endTimedEvent",
						"Error in logging events : " + e.getMessage());
			}
		} else {
			Log.w("FlurryAgent.endTimedEvent", "Flurry is called without initilization");
		}
    }
}
