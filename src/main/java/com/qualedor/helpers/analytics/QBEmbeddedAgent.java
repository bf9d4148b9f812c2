package com.qualedor.helpers.analytics;

import android.content.Context;
import android.util.Log;

import com.app47.embeddedagent.EmbeddedAgent;
import com.app47.embeddedagent.EmbeddedAgentLogger;
import com.qualedor.app.QualedorApp;

import java.util.Map;

/**
 * Static wrapper around EmbeddedAgent. A non-null embeddedAgentKey marks a running session. Every
 * logging method checks it and only logs a warning when it is null. Agent calls are wrapped so
 * that failures are logged, not thrown.
 */
public class QBEmbeddedAgent {
	
        /**
         * Null means no session. It is set only after configure, resume and the start event have
         * all returned.
         */
        private static String embeddedAgentKey;
	    
	    static {
	    	embeddedAgentKey = null;
	    }
	    
	    /**
	     * Public and non-final, so it can be reassigned. It is read on each start call, and the
	     * value in use at that moment is what embeddedAgentKey records.
	     */
	    public static String EMBEDDED_AGENT_APP47_APP_KEY = "YOUR_APP47_APP_ID";

	    /**
	     * Configures the embedded agent with the app id and starts a session,
	     * unless a session is already running.
	     */
	    public static void startSessionWithLocationServices(Context context) {
	    	
	    	// Makes the same agent calls as startSession, but does not check context for null
	    	// first.
	    	if (embeddedAgentKey == null) {
				try {
					
					 EmbeddedAgent.configureAgentWithAppID(context, EMBEDDED_AGENT_APP47_APP_KEY);
				
					 EmbeddedAgent.onResume(context);
					 
					 EmbeddedAgent.sendGenericEvent("Application started");

					 // Set last. If any earlier call throws, the key stays null and the next start
					 // call runs the whole sequence again, even though configure may already have
					 // succeeded.
					 embeddedAgentKey = EMBEDDED_AGENT_APP47_APP_KEY;
					 

					Log.i("EmbeddedAgent.onStartSession", "started with location services");

				} catch (Exception e) {
					

					Log.e("EmbeddedAgent.onStartSession",
							"Error in initializing Flurry : " + e.getMessage());
				}
			} else {
				Log.w("EmbeddedAgent.onStartSession",
						"Attempt to initialize multiple EmbeddedAgent sessions. Another session is already running.");
			}
	    }

	    /**
	     * Configures the embedded agent with the app id and starts a session,
	     * unless the context is null or a session is already running.
	     */
	    public static void startSession(Context context) {
	    	if (context == null) {
				Log.w("EmbeddedAgent.onStartSession",
						"Attempt to initialize without active context");
			} else if (embeddedAgentKey == null) {
				try {
					
					
					EmbeddedAgent.configureAgentWithAppID(context, EMBEDDED_AGENT_APP47_APP_KEY);
					
					EmbeddedAgent.onResume(context);

					EmbeddedAgent.sendGenericEvent("Application started");
					
					embeddedAgentKey = EMBEDDED_AGENT_APP47_APP_KEY;

					Log.i("EmbeddedAgent.onStartSession", "started");

				} catch (Exception e) {
					

					Log.e("EmbeddedAgent.onStartSession",
							"Error in initializing EmbeddedAgent : " + e.getMessage());
				}
			} else {

				Log.w("EmbeddedAgent.onStartSession",
						"Attempt to initialize multiple EmbeddedAgent sessions. Another session is already running.");
			}

	    }

	    /**
	     * Ends the current EmbeddedAgent session.
	     */
	    public static void endSession(Context context) {
	    	// With no running session the call does nothing and logs nothing.
	    	if (embeddedAgentKey != null) {
				try {

					EmbeddedAgent.onPause(context);
					
					// Cleared only after onPause returns. If onPause throws, the key stays set and
					// later logging calls still go to the agent.
					embeddedAgentKey = null;

				} catch (Exception e) {
					Log.e("EmbeddedAgent.onEndSession",
							"Error ending session : " + e.getMessage());
				}

			}
	    }

	    /**
	     * Returns the app key used during session start, or null if no session
	     * is running.
	     */
	    public static String getEmbeddedAgentKey() {
	    	return embeddedAgentKey;
	    }

	    /**
	     * Logs a handled exception as a generic event.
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
				Log.w("EmbeddedAgent.onError", "Embedded Agent is called with null arguements");
			} else if (embeddedAgentKey != null) {
				try {
					// A null exception is allowed; an empty string is then sent in its place.
					if(e != null){
						
						EmbeddedAgent.sendGenericEvent(errorCode, message, e.getClass().getName());

					}
					else{
						
						EmbeddedAgent.sendGenericEvent(errorCode, message, "");

					}
				} catch (Exception ex) {
					Log.e("EmbeddedAgent.onError", "Error in logging errors : " + ex.getMessage());
				}
			} else {
				Log.w("EmbeddedAgent.onError", "EmbeddedAgent is called without initilization");
			}
	    	
	    }

	    /**
	     * Logs an event by its id. The parameters are not sent.
	     */
	    public static void logEvent(String eventId, Map<String, String> parameters) {
	    	
	    	if (eventId == null ) {
				Log.w("EventAgent.logEvent", "EventAgent is called with null values");
			} else if (embeddedAgentKey != null) {
				try {
					
					// The id is written to the agent's logger as well as sent as an event.
					EmbeddedAgentLogger.i(eventId);
					EmbeddedAgent.sendGenericEvent(eventId);
					
					
					Log.i("EventAgent.logEvent", "Call Success");
					
					
				} catch (Exception e) {
					
					Log.e("EventAgent.logEvent", "Error in logging events : " + e.getMessage());
				}
			} else {
				Log.w("EventAgent.logEvent", "EmbeddedAgent is called without initilization");
			}
	    }

	    /**
	     * Logs the class name of the application context as a page view.
	     */
	    public static void logPageViews() {
	    	if (embeddedAgentKey != null) {
				try {
					// This is always the application context's class name, so every call reports
					// the same name whatever screen is showing.
					EmbeddedAgentLogger.i(QualedorApp.getSharedApplication().getApplicationContext().getClass().getName());
					EmbeddedAgent.sendGenericEvent(QualedorApp.getSharedApplication().getApplicationContext().getClass().getName());
				} catch (Exception e) {
					Log.e("EmbeddedAgent.onPageView", "Error in logging events : "
							+ e.getMessage());
				}
			} else {
				Log.w("EmbeddedAgent.onPageView", "EmbeddedAgent is called without initilization");
			}
	    }

	    /**
	     * Log event with only an event id.
	     */
	    public static void logEvent(String eventId) {
	    	if (eventId == null) {
				Log.w("EventAgentAgent.logEvent", "EventAgentAgent is called with null values");
			} else if (embeddedAgentKey != null) {
				try {

					EmbeddedAgent.sendGenericEvent(eventId);
					
				} catch (Exception e) {
					Log.e("EventAgentAgent.logEvent", "Error in logging events : " + e.getMessage());
				}

			} else {
				Log.w("EventAgentAgent.logEvent", "EventAgentAgent is called without initilization");
			}

	    }

	    /**
	     * Starts a timed event.
	     */
	    public static void logTimedEvent(String eventId) {
	    	// Pass the same id to endTimedEvent to close this timed event.
	    	if (eventId == null) {
				Log.w("EmbeddedAgent.logEvent", "EmbeddedAgent is called with null values");
			} else if (embeddedAgentKey != null) {
				try {

					EmbeddedAgent.startTimedEvent(eventId);
					
				} catch (Exception e) {
					Log.e("EmbeddedAgent.logEvent", "Error in logging events : " + e.getMessage());
				}
			} else {
				Log.w("EmbeddedAgent.logEvent", "EmbeddedAgent is called without initilization");
			}
	    }

	    /**
	     * Indicate the end of a timed event.
	     */
	    public static void endTimedEvent(String eventId) {
	    	if (eventId == null) {
				Log.w("EmbeddedAgent.endTimedEvent", "EmbeddedAgent.endTimedEvent is called with null values");
			} else if (embeddedAgentKey != null) {
				try {

					EmbeddedAgent.endTimedEvent(eventId);

				} catch (Exception e) {
					Log.e("EmbeddedAgent.endTimedEvent", "Error in logging events : " + e.getMessage());
				}
			} else {
				Log.w("EmbeddedAgent.endTimedEvent", "EmbeddedAgent is called without initilization");
			}
	    }
		
}
