/*
 * Sends step-two contact details to the server as a form-encoded POST. callCompaniesWithDetails
 * stores the contact, builds the body with getPostParamsString, and passes it to SCWebserviceTask
 * together with the URL from buildRequest. That URL uses the request id the step-one search stored
 * on the shared application. Replies that are pipe-separated or not a JSON error object go to
 * processResponseString, which sets _errorMessage from a leading "Success" or an "Invalid Phone"
 * body. The listener then receives either the raw body on success or a configured message.
 */
package com.qualedor.api;

import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.api.interfaces.SCStep2SendContactDetailsApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCWebserviceConstantDetails;
import com.qualedor.utilities.SCUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SCStep2SendContactDetailsApi implements SCApiListener {
	
	private SCStep2SendContactDetailsApiListener _listener;
	/**
	 * An empty value means success. processResponseString sets it to "Failed" or "Invalid Phone"
	 * for other outcomes.
	 */
	private String _errorMessage = "";
	private SCWebserviceConstantDetails _contactInfo;

	public SCStep2SendContactDetailsApi(SCStep2SendContactDetailsApiListener listener) {
		super();
		_listener = listener;
	}

	public void callCompaniesWithDetails(SCWebserviceConstantDetails contactInfo) {
		_contactInfo = contactInfo;
		// _contactInfo must be set first, because getPostParamsString dereferences it when the
		// task is constructed, before buildRequest runs.
		SCWebserviceTask task = new SCWebserviceTask(this,getPostParamsString());
		task.execute(buildRequest());
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {
		Log.e("Send Constans info API", response.toString());
		int httpStatus = (Integer) response.get("HttpStatus");
		String responseString = response.get("OK").toString();
		
		String responseSubArray[]=responseString.split("\\|");
		
        String errors=null;
		// A body containing a pipe is never parsed as a JSON error object.
		if(responseSubArray.length>1){
			// a pipe-separated reply is no error object
		}
		else{
		errors=checkForErrors(responseString);
		}
		
		if (errors == null) {
			
			// The success event is logged whenever no errors member was found, before the HTTP
			// status is checked.
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP2_CALL_COMPANIES_CONTACT_INFO_API_SUCCESS));
			if (httpStatus == 200) {
				boolean result = processResponseString(responseString);
				if (result) {

					// On success, the listener receives the full response body, not a parsed
					// value.
					if (_errorMessage.equalsIgnoreCase("")) {
						// Success
						_listener.sendContactDetailsSuccessful(responseString);
					} else if (_errorMessage.equalsIgnoreCase("Invalid Phone")) {
						// Error
						Log.e("\tblahh blhaaa blhaaa",_errorMessage.toString());
						// An invalid phone is reported with the configured
						// INVALID_PHONENUMBER_MESSAGE text instead of the server's wording.
						_listener.sendContactDetailsFailed(SCUtility.getValueForKey("INVALID_PHONENUMBER_MESSAGE",""));
					} 
					else {

						QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
						
						_listener.sendContactDetailsFailed(SCUtility.getValueForKey("NETWORK_ERROR",""));
					}
				} else {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
					
					_listener.sendContactDetailsFailed(SCUtility.getValueForKey("NETWORK_ERROR",""));
				}
			} else {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				// Server side error
				_listener.sendContactDetailsFailed(SCUtility.getValueForKey("NETWORK_ERROR",""));
				
			}
		} else {

			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
			_listener.sendContactDetailsFailed(SCUtility.getValueForKey("NETWORK_ERROR",""));
		}

	}

	private boolean processResponseString(String aResponseString) {

		// This function is to fill up the _errorMessage instance variable with
		// proper error type.
		// SUCCESS: _errorMessage = "";
		Log.i("RESPONSE",aResponseString);

		// Defaulting to "Failed" means any body not matched below ends up as the network error
		// message.
		_errorMessage = "Failed";
		
		if (aResponseString.length() > 0){			
			
			// This is a case-insensitive prefix match: "Success|..." and "SUCCESSFUL" both pass.
			// The length guard keeps substring from throwing on short bodies.
			if (aResponseString.length() >= 7 && aResponseString.substring(0,7).equalsIgnoreCase("Success")) {
				_errorMessage = "";
			}else if(aResponseString.equalsIgnoreCase("Invalid Phone")||aResponseString.equalsIgnoreCase("Invalid Phone\n")){
				_errorMessage = "Invalid Phone";
			}
		}else {
			_errorMessage = "Failed";
		}
		return true;
	}

	

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP2_CALL_COMPANIES_CONTACT_INFO_API_FAILED));
		_listener.sendContactDetailsFailed(errorResponse.toString());
	}

	private String checkForErrors(String aResponseString) {

		try {
			JSONObject errorObj = new JSONObject(aResponseString);
			if (errorObj.has("errors")) {
				// A reply holding this member makes onResponseReceived report a network error.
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
	public String buildRequest() {
		String urlRequest = new String();

		urlRequest = "http://www.service-api.example/mobile/v2/";

		// Replacing default API url with the configured value, if one is set.
		if (SCUtility.getValueForKey("API_URL", "") != null) {
			urlRequest = SCUtility.getValueForKey("API_URL", "");

		}
		// Appending request url string
		urlRequest = urlRequest.concat("searchAction3.php?requestID="+QualedorApp.getSharedApplication().getRequestId()+"&demoNumber=2025550100");
			
		Log.e("URL step2",urlRequest);
		return urlRequest;
	}
	
	// Builds the POST body from the contact details and the "key=value" service time entries
	private String getPostParamsString() {
     // The body starts without a leading ampersand, and each later field adds its own.
     String urlRequest = new String();

		// The name must be non-null, because split is called on it. Both branches URL-encode it.
		if (_contactInfo.getContactName().split(" ").length > 1) {
			String name=encodeParam(_contactInfo.getContactName());
	
			urlRequest = urlRequest + "name=" +name;
		} else {
			urlRequest = urlRequest + "name="
					+ encodeParam(_contactInfo.getContactName());
		}
		urlRequest = urlRequest + "&email="
				+ encodeParam(_contactInfo.getContactEmail());
		urlRequest = urlRequest + "&phone1="
				+ encodeParam(_contactInfo.getContactPhoneComponent1());
		urlRequest = urlRequest + "&phone2="
				+ encodeParam(_contactInfo.getContactPhoneComponent2());
		urlRequest = urlRequest + "&phone3="
				+ encodeParam(_contactInfo.getContactPhoneComponent3());
		
		// The description is optional and is omitted entirely when null.
		if(_contactInfo.getContactDescription()!=null){
			String description=encodeParam(_contactInfo.getContactDescription());
			urlRequest=urlRequest+"&description="+description;
		}
		if (_contactInfo.getServiceTimeArrayList() != null) {
			for (int i = 0; i < _contactInfo
					.getServiceTimeArrayList().size(); i++) {
				// Each entry is split on "=", and trailing empty pieces are dropped. For example,
				// "slot=" yields one piece and is skipped, and "slot=a=b" sends only "slot=a". The
				// key is appended without encoding.
				String componentsArray[] = _contactInfo.getServiceTimeArrayList()
						.get(i).split("\\=");
				if (componentsArray.length > 1) {
					String boxValue = encodeParam(componentsArray[1]);
					urlRequest = urlRequest + "&" + componentsArray[0] + "="
							+ boxValue;

				}
				

			}
			
		} 
		return urlRequest;
	}

	/**
	 * String.valueOf turns a null field into the text "null". If encoding fails, the raw text is
	 * returned unencoded.
	 */
	private static String encodeParam(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}
}
