/*
 * Forwards session, event, error and page-view calls to up to three analytics back ends, each
 * guarded by its own static flag. All flags start false, so calls do nothing until a setter
 * enables a back end. The flags are checked at call time, so they should be set before sessions
 * start. setAnalyticsEnabled sets all three flags at once.
 */
package com.qualedor.helpers.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class QBAnalytics {

	private static boolean isFlurryEnabled;	
	private static boolean isEmbeddedAgentEnabled;
	private static boolean isGoogleAnalyticsEnabled;
	
	private static String flurryKey = null;
	private static String embeddedAgentKey = null;
	private static String googleAnalyticsKey = null;
	
	/**
	 * Records the last value given to setAnalyticsEnabled; the per-service setters do not update
	 * it, so it can disagree with the individual flags.
	 */
	private static boolean isAnalyticsEnabled = false;

    public static void startSessionWithLocationServices(Context context) {
		if (isFlurryEnabled)
			QBFlurry.startSessionWithLocationServices(context);
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.startSessionWithLocationServices(context);
		if (isGoogleAnalyticsEnabled)
			QBGoogleAnalytics.startSessionWithLocationServices(context);
	}
    
    public static void startSession(Context context) {
		if (isFlurryEnabled)
			QBFlurry.startSession(context);
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.startSession(context);
		if (isGoogleAnalyticsEnabled)
			QBGoogleAnalytics.startSession(context);
	}
	
	public static void endSession(Context context) {
		// With a null context a warning is logged and no back end is told to end its session.
		if (context == null) {
			Log.w("FlurryAgent.onStartSession | EmbeddedAgent.onStartSession ",
					"Attempt to initialize without active context");
		} else {
			if (isFlurryEnabled)
				QBFlurry.endSession(context);
			if (isEmbeddedAgentEnabled)
				QBEmbeddedAgent.endSession(context);
			if (isGoogleAnalyticsEnabled)
				QBGoogleAnalytics.endSession(context);
		}
	}

	public static String getFlurryKey() {
		return flurryKey;
	}

	public static String getEmbeddedAgentKey() {
		return embeddedAgentKey;
	}
    
    public static String getGoogleAnalyticsKey() {
		return googleAnalyticsKey;
	}
	
	/**
	 * log error to all the enabled services
	 */
	public static void logError (String errorId, String message, Exception exception) {
		// Each enabled back end receives the same error id, message and exception.
		if (isFlurryEnabled)
			QBFlurry.logError(errorId, message, exception);
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.logError(errorId, message, exception);
		if (isGoogleAnalyticsEnabled)
			QBGoogleAnalytics.logError(errorId, message, exception);
	}
	
	/**
	 * logEvent - this will enable logging for all the services
	 */
	public static void logEvent(String eventName, Map<String,String> eventparams){
		if (isFlurryEnabled)
		    QBFlurry.logEvent(eventName, eventparams);
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.logEvent(eventName, eventparams);
		if (isGoogleAnalyticsEnabled)
			QBEmbeddedAgent.logEvent(eventName, eventparams);
	}
	
	/**
	 * logPageViews - this will enable logs the number of pages this user has visited in one session
	 */
	public static void logPageViews()
	{
		if (isFlurryEnabled)
		    QBFlurry.logPageViews();
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.logPageViews();
		if (isGoogleAnalyticsEnabled)
			QBGoogleAnalytics.logPageViews();
	}
	
	public static void trackScreenEntry(String screenName){
		// Only the Google Analytics path uses screenName; the other two back ends record a plain
		// page view with no screen name.
		if (isFlurryEnabled)
		    QBFlurry.logPageViews();
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.logPageViews();
		if (isGoogleAnalyticsEnabled) {
			QBGoogleAnalytics.trackScreenEntry(screenName);
		}
	}
	
	/**
	 * logEvent -  this will enable logging for all the services
	 */
	public static void logEvent(String eventname) {
		if (isFlurryEnabled)
			QBFlurry.logEvent(eventname);
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.logEvent(eventname);
		if (isGoogleAnalyticsEnabled)
			QBGoogleAnalytics.logEvent(eventname);
	}
	
	/**
	 * logTimedEvent  - this will enable timed logging for Flurry and the embedded agent
	 */
	public static void logTimedEvent(String eventname) {
		// Only Flurry and the embedded agent take timed events; the Google Analytics flag is not
		// consulted here.
		if (isFlurryEnabled)
			QBFlurry.logTimedEvent(eventname);
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.logTimedEvent(eventname);
	}
	
	/**
	 * endTimedEvent - this will end timed logging for Flurry and the embedded agent
	 */
	public static void endTimedEvent(String eventname) {
		// Should pair with an earlier logTimedEvent using the same event name.
		if (isFlurryEnabled)
			QBFlurry.endTimedEvent(eventname);
		if (isEmbeddedAgentEnabled)
			QBEmbeddedAgent.endTimedEvent(eventname);
	}

	public static void setFlurryEnabled(boolean isFlurryEnabled) {
		QBAnalytics.isFlurryEnabled = isFlurryEnabled;
	}
	
	public static boolean isFlurryEnabled() {
		return isFlurryEnabled;
	}
	
	public static void setEmbeddedAgentEnabled(boolean isEmbeddedAgentEnabled) {
		QBAnalytics.isEmbeddedAgentEnabled = isEmbeddedAgentEnabled;
	}
	
	public static boolean isEmbeddedAgentEnabled() {
		return isEmbeddedAgentEnabled;
	}
	
    public static void setGoogleAnalyticsEnabled(boolean isGoogleAnalyticsEnabled) {
		QBAnalytics.isGoogleAnalyticsEnabled = isGoogleAnalyticsEnabled;
	}
	
	public static boolean isGoogleAnalyticsEnabled() {
		return isGoogleAnalyticsEnabled;
	}
		
	public static void setAnalyticsEnabled(boolean isAnalyticsEnabled) {
		// Overwrites all three per-service flags, discarding any earlier individual settings.
		QBAnalytics.isAnalyticsEnabled = isAnalyticsEnabled;
		
		QBAnalytics.isFlurryEnabled = isAnalyticsEnabled;
		QBAnalytics.isEmbeddedAgentEnabled = isAnalyticsEnabled;
		QBAnalytics.isGoogleAnalyticsEnabled = isAnalyticsEnabled;
	}
	
	public static boolean isAnalyticsEnabled() {
		return isAnalyticsEnabled;
	}
}
