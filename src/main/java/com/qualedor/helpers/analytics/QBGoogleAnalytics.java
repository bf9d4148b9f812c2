package com.qualedor.helpers.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.qualedor.app.QualedorApp;

import java.util.Map;

/**
 * Static wrapper around GoogleAnalyticsTracker. Unlike the other wrappers, a start call while a
 * session is running starts another session instead of refusing.
 */
public class QBGoogleAnalytics {

    private static String googleAnalyticsKey;
    public static String GOOGLE_ANALYTICS_APP_KEY = "YOUR_GOOGLE_ANALYTICS_ID";
    /**
     * Obtained once when the class loads and shared by all calls. It is public, so other code can
     * use it directly.
     */
    public static GoogleAnalyticsTracker tracker;
    
    static {
    	googleAnalyticsKey = null;
    	tracker = GoogleAnalyticsTracker.getInstance();
    	
    }

    

    
    /**
     * Starts a Google Analytics session with the application context and
     * dispatches it. If a session is already running, a new one is started
     * with the given context.
     */
    public static void startSessionWithLocationServices(Context context) {
    	
    	if (googleAnalyticsKey == null) {
			try {
				
				// Uses the application context, not the context argument, so a null argument does
				// not matter on this path. dispatch sends queued data right away.
				tracker.startNewSession(GOOGLE_ANALYTICS_APP_KEY,QualedorApp.getSharedApplication().getApplicationContext());
				
				tracker.dispatch();

				googleAnalyticsKey = GOOGLE_ANALYTICS_APP_KEY;
				
				Log.i("googleAnalytics.onStartSession", "started with location services");

			} catch (Exception e) {
				

				Log.e("googleAnalytics.onStartSession",
						"Error in initializing Flurry : " + e.getMessage());
			}
		} else {
			
			// Outside any try block, so an exception from startNewSession reaches the caller. This
			// path uses the passed context.
			tracker.startNewSession(GOOGLE_ANALYTICS_APP_KEY, context);
			
			googleAnalyticsKey = GOOGLE_ANALYTICS_APP_KEY;
			
			Log.w("googleAnalytics.onStartSession",
					"Attempt to initialize multiple googleAnalytics sessions. Another session is already running.");
		}
    }

    /**
     * Starts a Google Analytics session with the given context. If a session
     * is already running, a new one is started.
     */
    public static void startSession(Context context) {
    	if (context == null) {
			Log.w("googleAnalytics.onStartSession",
					"Attempt to initialize without active context");
		} else if (googleAnalyticsKey == null) {
			try {
				
				tracker.startNewSession(GOOGLE_ANALYTICS_APP_KEY, context);
				
				googleAnalyticsKey = GOOGLE_ANALYTICS_APP_KEY;
				
				Log.i("GoogleAnalytics.onStartSession", "started");

			} catch (Exception e) {
				

				Log.e("GoogleAnalytics.onStartSession",
						"Error in initializing GoogleAnalytics : " + e.getMessage());
			}
		} else {

			// Not guarded by try; exceptions propagate. googleAnalyticsKey is left as it was.
			tracker.startNewSession(GOOGLE_ANALYTICS_APP_KEY, context);
			
			Log.w("GoogleAnalytics.onStartSession",
					"Attempt to initialize multiple GoogleAnalytics sessions. Another session is already running.");
		}

    }

    /**
     * Ends the current Google Analytics session.
     */
    public static void endSession(Context context) {
    	if (googleAnalyticsKey != null) {
			try {
				
				// The key is cleared only if stopSession returns normally.
				tracker.stopSession();
				
				googleAnalyticsKey = null;

			} catch (Exception e) {
				Log.e("GoogleAnalytics.onEndSession",
						"Error ending session : " + e.getMessage());
			}

		}
    }

    /**
     * Returns the key used during session start, or null if no session is
     * running.
     */
    public static String getGoogleAnalyticsKey() {
    	return googleAnalyticsKey;
    }

    /**
     * Logs a handled exception as a tracked event.
     * 
     * @param errorCode
     *            : used as the event category
     * @param message
     *            : used as the event action
     * @param e
     *            : the exception whose class name is used as the event label
     */
    public static void logError(String errorCode, String message, Exception e) {
    	if (errorCode == null || message == null) {
			Log.w("GoogleAnalytics.onError", "Embedded Agent is called with null arguements");
		} else if (googleAnalyticsKey != null) {
			try {
				// A null exception gives an empty label. Every error event carries the same value,
				// 77.
				if(e != null){
					
					
					tracker.trackEvent(errorCode, message, e.getClass().getName(), 77);

				}
				else{
					
					tracker.trackEvent(errorCode, message, "", 77);

				}
			} catch (Exception ex) {
				Log.e("GoogleAnalytics.onError", "Error in logging errors : " + ex.getMessage());
			}
		} else {
			Log.w("GoogleAnalytics.onError", "GoogleAnalytics is called without initilization");
		}
    	
    }

    /**
     * Tracks an event by its id. The parameters are not sent.
     */
    public static void logEvent(String eventId, Map<String, String> parameters) {
    	
    	if (eventId == null ) {
			Log.w("EventAgent.logEvent", "EventAgent is called with null values");
		} else if (googleAnalyticsKey != null) {
			try {

	            // All id-only events share the category "Qualedor", with the id as the action, an
	            // empty label and the value 77.
	            tracker.trackEvent("Qualedor", eventId, "", 77);
				
			} catch (Exception e) {
				
				Log.e("EventAgent.logEvent", "Error in logging events : " + e.getMessage());
			}
		} else {
			Log.w("EventAgent.logEvent", "GoogleAnalytics is called without initilization");
		}
    }
    
    /**
     * Tracks a page view for the given screen name.
     */
    public static void trackScreenEntry(String screenName) {
    	
    	if (googleAnalyticsKey != null) {
			try {

				// screenName is not checked for null; it is passed to the tracker as given.
				tracker.trackPageView(screenName);
				
			} catch (Exception e) {
				
				Log.e("GoogleAnalytics.onPageView", "Error in logging events : " + e.getMessage());
			}
		} else {
			Log.w("GoogleAnalytics.onPageView", "GoogleAnalytics is called without initilization");
		}
    }

    /**
     * Tracks page views for the application context class name and the home
     * screen.
     */
    public static void logPageViews() {
    	if (googleAnalyticsKey != null) {
			try {
				
				// Each call records two page views: the application context's class name and a
				// fixed path.
				tracker.trackPageView(QualedorApp.getSharedApplication().getApplicationContext().getClass().getName());
				
				tracker.trackPageView("/testApplicationHomeScreen");

				
			} catch (Exception e) {
				Log.e("GoogleAnalytics.onPageView", "Error in logging events : "
						+ e.getMessage());
			}
		} else {
			Log.w("GoogleAnalytics.onPageView", "GoogleAnalytics is called without initilization");
		}
    }

    /**
     * Log event with only an event id.
     */
    public static void logEvent(String eventId) {
    	if (eventId == null) {
			Log.w("GoogleAnalyticsAgent.logEvent", "GoogleAnalyticsAgent is called with null values");
		} else if (googleAnalyticsKey != null) {
			try {

				tracker.trackEvent("Qualedor", eventId, "", 77);
				
			} catch (Exception e) {
				Log.e("GoogleAnalyticsAgent.logEvent", "Error in logging events : " + e.getMessage());
			}

		} else {
			Log.w("GoogleAnalyticsAgent.logEvent", "GoogleAnalyticsAgent is called without initilization");
		}

    }
}
