/*
 * Fetches the company list for a request ID. getCompanyListForRequestId stores the ID, builds a
 * getCompaniesList URL from it and runs an SCWebserviceTask with this object as its SCApiListener.
 * onResponseReceived reads the "HttpStatus" and "OK" entries of the response map. It checks
 * single-piece bodies for a JSON "errors" key, then parses pipe-separated records into
 * SCCompanyDetails appended to _companyDetailsArrayList. Every failure path logs the network-error
 * analytics event and reports the stored NETWORK_ERROR text, not the server's message.
 */
package com.qualedor.api;

import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.api.interfaces.SCGetCompanyListApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCCompanyDetails;
import com.qualedor.utilities.SCUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SCGetCompanyListApi implements SCApiListener {
	private SCGetCompanyListApiListener _listener; 
    /**
     * Created once in the constructor and only ever appended to, so a reused instance keeps the
     * entries from earlier responses.
     */
    ArrayList<SCCompanyDetails> _companyDetailsArrayList;
    private String _requestId;

	public SCGetCompanyListApi(SCGetCompanyListApiListener listener) {
		_listener = listener;
		_companyDetailsArrayList = new ArrayList<SCCompanyDetails>();
	}
	
    public void getCompanyListForRequestId(String requestId) {
        _requestId = requestId;
        SCWebserviceTask task = new SCWebserviceTask(this);
        task.execute(this.buildRequest());
    }
    
	@Override
	public void onResponseReceived(Map<String, Object> response) {
		Log.i("RESPONSE", response.toString());
		int httpStatus = (Integer) response.get("HttpStatus");
		String responseString = response.get("OK").toString();
		String[] responseSubArray = responseString.split("\\|"); 
		String errorMessage;
		
		// A body containing at least one '|' is taken as data with no error check. Only a
		// single-piece body is parsed as JSON.
		if(responseSubArray.length > 1) {
			errorMessage = null;
		} else {
			errorMessage = checkForErrors(responseString);
		}

		if (errorMessage == null) {
			if (httpStatus == 200) {
				if (processResponseString(responseString)) {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP3_COMPANY_LISTING_API_SUCCESS));
					_listener.getCompanyListSuccess(_companyDetailsArrayList);
				} else {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
					_listener.getCompanyListFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
				}
			} else {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				_listener.getCompanyListFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
			}
		} else {
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
			_listener.getCompanyListFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
		}
	}
	
	private String checkForErrors(String responseString) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(responseString);
			if (jsonObj.has("errors")) {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP3_COMPANY_LISTING_API_FAILED));
				return jsonObj.getString("errors");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean processResponseString(String responseString) {
		String[] componentsArray;
		if(responseString.length() >= 2) {
			// Drops the final two characters before splitting. For example,
			// "a^~^b^~^c|d^~^e^~^f|xx" becomes two records. Each record gets its 1-based position
			// at index 0 and its fields a, b, c at indices 1 to 3.
			componentsArray = responseString.substring(0, responseString.length()-2).split("\\|");
			if (componentsArray.length > 0) {
				for(int i=0 ; i<componentsArray.length;i++) {
					String[] subComponentsArray = componentsArray[i].split("\\^~\\^"); 
					// Records with fewer than three '^~^' fields are skipped but still use up a
					// position number. Every path through this method returns true.
					if (subComponentsArray.length > 2) {
						SCCompanyDetails companyDetails = new SCCompanyDetails();
						int pinNumber = i+1;
						companyDetails.setValueAtIndex(0,String.valueOf(pinNumber));
						
						for (int j=0; j < subComponentsArray.length; j++) {
						   companyDetails.setValueAtIndex((j+1), subComponentsArray[j]);
						}
						_companyDetailsArrayList.add(companyDetails);
					}
				}
				return true;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
		_listener.getCompanyListFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
	}

	@Override
	public String buildRequest() {
		String urlRequest = new String();
		if (SCUtility.getValueForKey("API_URL", "") != null)
			urlRequest = SCUtility.getValueForKey("API_URL", "");
		else
			urlRequest = "http://www.mobileapi.example/mobile/v2/";

		// The request ID is appended as given, without URL encoding.
		urlRequest = urlRequest + "getCompaniesList.php?requestID=" + _requestId;

		return urlRequest;
	}

	public String buildPostParams() {
		return null;	
	}

}
