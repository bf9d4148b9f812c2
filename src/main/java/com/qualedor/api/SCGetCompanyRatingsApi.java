/*
 * Looks up a rating for one selected company from a named source. getRatingForCompanyWithType
 * stores the source type and the company, builds a getRating URL from the company's name, ZIP and
 * phone, and runs an SCWebserviceTask against it. onResponseReceived reads the "HttpStatus" and
 * "OK" entries and screens single-piece bodies for a JSON "errors" key. It then parses the
 * pipe-separated body into a fresh SCRatings. On success the listener receives that rating
 * together with the stored type and company. Every failure path logs the network-error event and
 * reports the stored NETWORK_ERROR text.
 */
package com.qualedor.api;

import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.api.interfaces.SCGetCompanyRatingsApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCCompanyDetails;
import com.qualedor.models.SCRatings;
import com.qualedor.utilities.SCUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SCGetCompanyRatingsApi implements SCApiListener{
	
    private SCGetCompanyRatingsApiListener _listener;
    private SCCompanyDetails _selectedCompanyDetails;
    private SCRatings _newRating;
    private String _type;
    ArrayList<SCCompanyDetails> _companyDetailsArrayList;

	public SCGetCompanyRatingsApi(SCGetCompanyRatingsApiListener listener) {
		_listener = listener;
	}
	
    /**
     * The fields are stored before buildRequest runs, since buildRequest reads the selected
     * company's name, ZIP and phone.
     */
    public void getRatingForCompanyWithType(String type,ArrayList<SCCompanyDetails> companyDetailsArrayList,SCCompanyDetails selectedCompanyDetails) {
    	_type = type;
        _companyDetailsArrayList = companyDetailsArrayList;
        _selectedCompanyDetails = selectedCompanyDetails;
        SCWebserviceTask task = new SCWebserviceTask(this);
        task.execute(this.buildRequest());
    }
    
	@Override
	public void onResponseReceived(Map<String, Object> response) {
		Log.i("COMPANY_RATING_RECEIVED", response.toString());	
		int httpStatus = (Integer) response.get("HttpStatus");
		String responseString = response.get("OK").toString();
		String[] responseSubArray = responseString.split("\\|"); 
		String errorMessage;
		
		// Bodies containing '|' skip the error check. Only a single-piece body is parsed for a
		// JSON "errors" entry, and a non-JSON body counts as no error.
		if(responseSubArray.length > 1) {
			errorMessage = null;
		} else {
			errorMessage = checkForErrors(responseString);
		}

		if (errorMessage == null) {
			if (httpStatus == 200) {
				if (processResponseString(responseString)) {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP3_COMPANY_RATING_API_SUCCESS));
					_listener.getCompanyRatingsSuccessful(_newRating,_type,_selectedCompanyDetails);
				} else {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
					_listener.getCompanyRatingsFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
				}
			} else {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
				_listener.getCompanyRatingsFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
			}
		} else {
			QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
			_listener.getCompanyRatingsFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
		}

	}
	
	private boolean processResponseString(String responseString) {
		// A body of zero or one character fails the parse, which leads to the NETWORK_ERROR
		// report.
		if(responseString.length() > 1) {
			String[] comapnyRatingsArray;
			_newRating = new SCRatings();
			
			// Drops the last character, then reads fields by position. For example,
			// "4.5|120|u|s|l|" yields average 4.5, count 120, rating URL u, small image s and
			// large image l. Missing trailing fields are left unset.
			comapnyRatingsArray = responseString.substring(0, responseString.length()-1).split("\\|");
			if (comapnyRatingsArray.length > 0) {
				try {
					if (comapnyRatingsArray.length > 0){
						_newRating.setAvgRating(Float.parseFloat(comapnyRatingsArray[0]));
					}
					
					if (comapnyRatingsArray.length > 1){
						_newRating.setRatingCount(Float.parseFloat(comapnyRatingsArray[1]));
					}
				} catch (NumberFormatException e) {
					// A non-numeric average or count fails the whole parse. _newRating has already
					// been replaced by a fresh object at this point.
					return false;
				}
				
				if (comapnyRatingsArray.length > 2){
					_newRating.setRatingUrl(comapnyRatingsArray[2]);
				}
				
				if (comapnyRatingsArray.length > 3){
					_newRating.setRatingImageUrlSmall(comapnyRatingsArray[3]);
				}

				if (comapnyRatingsArray.length > 4){
					_newRating.setRatingImageUrlLarge(comapnyRatingsArray[4]);
				}
				
			}
			return true;
		} else {
			return false;
		}
	}
	
	private String checkForErrors(String responseString) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(responseString);
			if (jsonObj.has("errors")) {
				QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP3_COMPANY_RATING_API_FAILED));
				return jsonObj.getString("errors");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
		_listener.getCompanyRatingsFailed(SCUtility.getValueForKey("NETWORK_ERROR", ""));
	}

	@Override
	public String buildRequest() {
		
		String urlRequest = new String();
		if (SCUtility.getValueForKey("API_URL", "") != null)
			urlRequest = SCUtility.getValueForKey("API_URL", "");
		else
			urlRequest = "http://www.mobileapi.example/mobile/v2/";

		// The raw values are read first, so that if encoding throws they still go into the URL
		// unencoded.
		String companyName = _selectedCompanyDetails.getCompanyName();
		String companyZip = _selectedCompanyDetails.getCompanyZip();
		String companyPhone = _selectedCompanyDetails.getCompanyPhone();
		try {
			companyName = URLEncoder.encode(_selectedCompanyDetails.getCompanyName(),"utf-8");
			companyZip = URLEncoder.encode(companyZip,"utf-8");
			companyPhone = URLEncoder.encode(companyPhone,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// source is the caller's type string, appended without encoding. selectedsensor is always
		// sent as false.
		urlRequest = urlRequest + "getRating.php" 
				+ "?source=" + _type 
				+ "&" + "companyName" + "=" + companyName
				+ "&" + "companyZipcode" + "=" + companyZip
				+ "&" + "companyPhone" + "=" + companyPhone
				+ "&" + "selectedsensor" + "=" + "false";

        return urlRequest;
	}

}
