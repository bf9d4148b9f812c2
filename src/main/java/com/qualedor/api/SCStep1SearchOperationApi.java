/*
 * Runs the step-one service search for a category and location and classifies the reply.
 * onResponseReceived treats a pipe-separated body as valid and checks other bodies for a JSON
 * "errors" member. processResponseString reads the first line into _errorMessage and stores the
 * server's request id on the shared application, where the step-two calls later read it. Each
 * response produces one listener callback: success, invalid location, too few businesses, or an
 * unknown error carrying the configured NETWORK_ERROR text. Analytics events are logged along each
 * path.
 */
package com.qualedor.api;

import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.api.interfaces.SCStep1SearchOperationApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.utilities.SCUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SCStep1SearchOperationApi implements SCApiListener {

	private SCStep1SearchOperationApiListener _listener;
	private String _location = "";
	private String _category = "";

	/**
	 * This is reset on every parse. An empty value means success; otherwise it holds one of the
	 * fixed messages chosen in processResponseString.
	 */
	private String _errorMessage = "";

	public SCStep1SearchOperationApi(SCStep1SearchOperationApiListener listener) {
		super();
		_listener = listener;
	}

	/**
	 * Both fields are stored before buildRequest runs, because it reads them while building the
	 * execute argument.
	 */
	public void searchWithDetails(String category,String location) {
		_location = location;
		_category = category;
		SCWebserviceTask task = new SCWebserviceTask(this);
		task.execute(buildRequest());
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		
        Log.d("Search API", response.toString());

		int httpStatus = (Integer) response.get("HttpStatus");
		String responseString = response.get("OK").toString();
		
		// The pipe is escaped because split takes a regex. For example, "OK|8841|done" yields
		// three fields, logs the success event and skips the JSON check.
		String responseSubArray[]=responseString.split("\\|");
                 
		String errors=null;
		if(responseSubArray.length>1) {
			//success
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP1_SERVICE_SEARCH_DELEGATE_SUCCESS));
		}
		else{
		// Only bodies without a pipe are tried as a JSON error object.
		errors=checkForErrors(responseString);
		}
			// checkForErrors also returns null for non-JSON text, so plain replies such as
			// "Invalid Location" still reach the parser.
			if (errors == null) {
			

			if (httpStatus == 200) {
				boolean result = processResponseString(responseString);
				if (result) {

					// The listener callback is chosen from the message set by the parse. An
					// "error" first line becomes "Error", which lands in the final else and is
					// reported as an unknown error.
					if (_errorMessage.equalsIgnoreCase("")) {
						// Success
						_listener.searchSuccessful();
					} else if (_errorMessage
							.equalsIgnoreCase("Invalid Location")) {
						// Error
						_listener.searchErrorInvalidLocation(_errorMessage);
					} else if (_errorMessage
							.equalsIgnoreCase("Too few companies in that area")) {
						// Not Enough Local Businesses
						_listener.searchErrorNotEnoughBusiness(_errorMessage);
					} else {
						QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
						_listener.searchErrorUnknown(SCUtility
								.getValueForKey("NETWORK_ERROR", ""));
					}
				} else {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
					_listener.searchErrorUnknown(SCUtility.getValueForKey(
							"NETWORK_ERROR", ""));
				}
			} else {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				_listener.searchErrorUnknown(SCUtility.getValueForKey(
						"NETWORK_ERROR", ""));
			}

		} else {
			// A JSON "errors" reply first logs the delegate-failed event, then the network error
			// event, and reports the configured network error text.
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.LOCATION_UPDATE_DELEGATE_FAILED));
			
			
			// Server side error
			if(httpStatus==0||httpStatus==500){
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				_listener.searchErrorUnknown(SCUtility.getValueForKey("NETWORK_ERROR",""));
				
			}else{
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				_listener.searchErrorUnknown(SCUtility.getValueForKey("NETWORK_ERROR",""));
				
			}
		}

	}

	private boolean processResponseString(String aResponseString) {

		// This function is to fill up the _errorMessage instance variable with
		// proper error type.
		
		// SUCCESS: _errorMessage = "";
		// NOT ENOUGH LOCAL BUSINESSES: _errorMessage=
		// "Too few companies in that area";
		// INVALID LOCATION: _errorMessage= "Invalid Location";
		
		_errorMessage = "";

		if (aResponseString.length() > 0) {
			// Lines are split on LF or CRLF, and only the first line decides the outcome.
			String mainArray[] = aResponseString.split("\\r?\\n");
			if (mainArray.length > 0) {
				if (mainArray[0].equalsIgnoreCase("Invalid Location")) {
					_errorMessage = mainArray[0];
				} else if (mainArray[0]
						.equalsIgnoreCase("Not Enough Local Businesses")) {
					_errorMessage = "Too few companies in that area";
					
				} else if (mainArray[0].equalsIgnoreCase("error")) {
					_errorMessage = "Error";
					
				} else {
					// The first line is pipe-separated; the second field is the request id
                   String responseSubArray[]=mainArray[0].split("\\|");
                   Log.i("LOCATION_ERROR",""+responseSubArray);
                 // With three or more fields, a third field of "Not Enough Local Businesses" sets
                 // that error and the id is not stored. Otherwise field 1 becomes the request id,
                 // so "OK|8841|done" and "OK|8841" both store "8841". A single unrecognized field
                 // sets nothing and counts as success without a new id.
                 if(responseSubArray.length>2) {
                   if(responseSubArray[2].equalsIgnoreCase("Not Enough Local Businesses"))
                	   _errorMessage="Too few companies in that area";
                   else
                	   QualedorApp.getSharedApplication().setRequestId(responseSubArray[1]);
                                      
                   }
                 else if(responseSubArray.length>1)
                	 QualedorApp.getSharedApplication().setRequestId(responseSubArray[1]);

				}
			}
		}
		return true;
		
	}

	private String checkForErrors(String aResponseString) {

		try {
			// The constructor throws JSONException for text that is not a JSON object. That
			// exception is caught here, so such bodies return null.
			JSONObject errorObj = new JSONObject(aResponseString);
			if (errorObj.has("errors")) {
				return errorObj.getString("errors");
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		// This is a transport-level failure: the listener receives the error map's text instead of
		// a classified message.
		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP1_SERVICE_SEARCH_DELEGATE_FAILED));
		_listener.searchFailed(errorResponse.toString());
	}

	@Override
	public String buildRequest() {
		String urlRequest = new String();

		urlRequest = "http://www.service-api.example/mobile/v2/";

		// Replacing default API url with the configured value, if one is set.
		if (SCUtility.getValueForKey("API_URL", "") != null) {
			urlRequest = SCUtility.getValueForKey("API_URL", "");
		}
		// Appending request url string
		try {
			// Both values are URL-encoded and must be non-null. If encoding throws, the base URL
			// is kept without the endpoint path.
			urlRequest = urlRequest + "searchAction1.php?"+"search_criteria"+"="+URLEncoder.encode(_category, "utf-8")+"&"+"search_location"+"="+URLEncoder.encode(_location, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The medium parameter is appended unconditionally after the search parameters.
		urlRequest=urlRequest+"&medium=Android";

		Log.e("URL", urlRequest);
		return urlRequest;
	}
}
