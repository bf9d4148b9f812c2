/*
 * Downloads app constants and categories, and replaces the stored set when the server's version
 * differs from the one already held. getCostants runs an SCWebserviceTask with a getConstants URL.
 * onResponseReceived logs a retrieval-success event for any response, checks the HTTP status and
 * passes the body to processResponseString. That method compares the body's leading version with
 * the stored VERSION entry. On a change it builds a new SCAppConstants, installs it on QualedorApp
 * and persists it through SCUtility.storeAppConstants. Outcomes go to getConstantsSuccessful,
 * getConstantsErrorUnknown or getConstantsFailed on the listener.
 */
package com.qualedor.api;

import android.content.res.Resources;
import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.api.interfaces.SCGetConstantsApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCAppConstants;
import com.qualedor.utilities.SCUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SCGetConstantsApi implements SCApiListener {

	private SCGetConstantsApiListener _listener;
	
	public SCGetConstantsApi(SCGetConstantsApiListener listener) {
		_listener = listener;
	}
	
	public void getCostants() {
		SCWebserviceTask task = new SCWebserviceTask(this);
		task.execute(this.buildRequest());
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.APP_VARIABLES_RETRIEVAL_SUCCESS));
		Log.d("GetCONSTATNTS API", response.toString());	
			
		int httpStatus = (Integer) response.get("HttpStatus");
		String responseString = response.get("OK").toString();
		String[] responseSubArray = responseString.split("\\|"); 
		String errorMessage;
		
		// String.split returns an empty array only for a body made entirely of '|' characters, so
		// nearly every body skips checkForErrors. checkForErrors itself always returns null.
		if(responseSubArray.length > 0) {
			errorMessage = null;
		} else {
			errorMessage = checkForErrors(responseString);
		}

		if (errorMessage == null) {
			if (httpStatus == 200) {
				if (processResponseString(responseString)) {
					_listener.getConstantsSuccessful();
				} else {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
					_listener.getConstantsErrorUnknown(SCUtility.getValueForKey("NETWORK_ERROR", ""));
				}
			} else {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				_listener.getConstantsErrorUnknown(SCUtility.getValueForKey("NETWORK_ERROR", ""));
			}

		} else {
			// Reached only when an error message is present. Status 0 or 500 is reported as
			// unknown, and any other status as failed.
			if (httpStatus == 0 || httpStatus == 500) {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				_listener.getConstantsErrorUnknown(SCUtility.getValueForKey("NETWORK_ERROR", ""));
			} else {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				_listener.getConstantsFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
			}
		}
	}

	private boolean processResponseString(String responseString) {
		String[] mainArray;
		String latestVersion = "";
		boolean isVersionUpdated = false;
		
		// Constants are only parsed when the server reports a different version than the stored one
		for(int i=0;i<QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList().size();i++) {
			// Only the first entry holding VERSION is checked. With no such entry,
			// isVersionUpdated stays false and nothing is replaced.
			if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList().get(i).containsKey("VERSION")) {
			 	String currentVersion =  QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList().get(i).get("VERSION");
				// The version is the text before the first '|', compared ignoring case. For
				// example, stored "3" and body "12|a|b^~^c" mark an update. A body of four
				// characters or fewer counts as unchanged.
				if (responseString.length() > 4) {
					latestVersion = responseString.split("\\|")[0];
					if (latestVersion.equalsIgnoreCase(currentVersion))
						isVersionUpdated = false;
					else
						isVersionUpdated = true;
				}
				else {
					isVersionUpdated = false;
					break;
				}
				break;
			}
		}

		if (responseString.length() > 0 && responseString.length() > 4 &&  isVersionUpdated) {
			Log.e("ENTERED", "ENTERED");
			String[] constantsArray = null;
			String[] categoryArray = null;

			// The body needs exactly one '^~^' separating constants from categories. Any other
			// count stores nothing but still returns true.
			mainArray = responseString.split("\\^~\\^");
			if (mainArray.length == 2) {
				constantsArray = mainArray[0].split("\\|");
				categoryArray = mainArray[1].split("\\|");
				
				ArrayList<HashMap<String,String>> constantsArrayList = new ArrayList<HashMap<String,String>>();
				String[] constantKeyArray = SCUtility.appConstantsKeyList();

				for (int i= 0; i < constantsArray.length; i++) {
					HashMap<String, String> constantsHashMap = new HashMap<String, String>();
					// Each value is paired with the key at the same index of
					// SCUtility.appConstantsKeyList(), one single-entry map per constant. The
					// server's order must therefore match that key list, and the list must hold at
					// least as many keys as there are values.
					constantsHashMap.put(constantKeyArray[i], constantsArray[i]);
					constantsArrayList.add(constantsHashMap);
				}


				ArrayList<HashMap<String, String>> categoryHashMapArrayList = new ArrayList<HashMap<String, String>>();
				ArrayList<String> categoryArrayList = new ArrayList<String>();
				Resources res = QualedorApp.getSharedApplication().getResources();
				HashMap<String, String> categoryHashMapDemo = new HashMap<String, String>();
				// The placeholder category goes first in both lists with an empty value, so server
				// categories start at index 1.
				categoryHashMapDemo.put(res.getString(R.string.default_category_placehoder), "");
				categoryHashMapArrayList.add(categoryHashMapDemo);
				categoryArrayList.add(res.getString(R.string.default_category_placehoder));
						
				for (int i= 0; i < categoryArray.length; i++){
					if(categoryArray[i].length() > 0) {
						HashMap<String, String> categoryHashMap = new HashMap<String, String>();
						// Each category is '^'-separated and needs at least three fields. Field 1
						// is the name and field 2 its value, both trimmed, and field 0 is ignored.
						// For example, "7^ Food ^12" maps Food to 12.
						String[] categorySubArray = categoryArray[i].split("\\^");
						if (categorySubArray.length > 2) {
							categoryArrayList.add(categorySubArray[1].trim());
							categoryHashMap.put(categorySubArray[1].trim(), categorySubArray[2].trim());
							categoryHashMapArrayList.add(categoryHashMap);

						}
					}
				}
																	
				// The new set replaces the in-memory one and is persisted only when both parts
				// produced at least one piece.
				if (constantsArray.length > 0 && categoryArray.length > 0) {
					SCAppConstants appConstants = new SCAppConstants();
					appConstants.setAppConstantsList(constantsArrayList);
					appConstants.setCategoryArrayList(categoryArrayList);
					appConstants.setCategoryHashMap(categoryHashMapArrayList);

					QualedorApp.getSharedApplication().setAppConstants(appConstants);
					SCUtility.storeAppConstants(appConstants);
				}
			}
			Log.e("SEPERATEDBY*", mainArray.toString());
			return true;
		} else {
			// The same version: the stored constants are current
			return responseString.length() > 4;
		}
	}

	private String checkForErrors(String responseString) {
		return null;
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.APP_VARIABLES_RETRIEVAL_FAILED));
		// Unlike the other failure paths, the listener here gets the error map's string form
		// rather than the NETWORK_ERROR text.
		_listener.getConstantsFailed(errorResponse.toString());
	}

	@Override
	public String buildRequest() {
		String request = new String();
		String urlRequest = new String();
		if (SCUtility.getValueForKey("API_URL", "") != null)
			urlRequest = SCUtility.getValueForKey("API_URL", "");
		else
			urlRequest = "http://www.mobileapi.example/mobile/v2/";

		urlRequest = urlRequest + "getConstants.php";
		
		// The query always sends version 1.0.0, regardless of the stored VERSION entry.
		String version = "1.0.0";
		request = urlRequest + "?version=" + version;

		return request;
	}

}
