/*
 * Polls a request-status endpoint for one request ID and turns the pipe-separated reply into
 * per-company call statuses, then reports one outcome to an SCUpdateCompanyStatusApiListener.
 * updateCompanyStatusForRequestIdAndPreviousResponse stores the request ID, the last reply and the
 * company list in fields, then starts an SCWebserviceTask on the URL from buildRequest. The task
 * later calls onResponseReceived or onFailedToGetResponse on the main thread. onResponseReceived
 * screens for a JSON error body, and processResponseString rebuilds _callStatusArrayList and sets
 * _errorMessage; its return value and that message together pick the listener method. The caller's
 * company list is shared and changed in place: statuses are cleared and reassigned, and entries
 * may be reordered.
 */
package com.qualedor.api;

import android.util.Log;

import com.qualedor.activities.R;
import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.api.interfaces.SCUpdateCompanyStatusApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.models.SCCompanyDetails;
import com.qualedor.utilities.SCUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SCUpdateCompanyStatusApi implements SCApiListener {
	private SCUpdateCompanyStatusApiListener _listener;
	private String _requestID;
	private String _previousResponse;
	
	/**
	 * Doubles as a result code from processResponseString. Empty with a false return means all
	 * calls completed, "updated" means the reply changed and names a known latest company, and any
	 * other text (the NETWORK_ERROR value) means failure.
	 */
	private String _errorMessage="";
	/**
	 * Rebuilt on each non-empty reply from copies of matched companies, each carrying the status
	 * its entry reported, in reply order from last to first.
	 */
	ArrayList<SCCompanyDetails> _callStatusArrayList;
	ArrayList<SCCompanyDetails> _companyDetailsArrayList;
	/**
	 * Set only when every call is complete, to the count of Calling entries minus Connecting
	 * entries; otherwise it stays 0.
	 */
	private int _callCount=0;
	private int _waitTime= SCUtility.getValueForKey("VERIFICATION_WAIT_TIME",65);
	private int _waitCheckTime= SCUtility.getValueForKey("VERIFICATION_CHECK_TIME_LIMIT",3600);

	
	public SCUpdateCompanyStatusApi(SCUpdateCompanyStatusApiListener listener){
	  _listener = listener;
	}

	/**
	 * Inputs go into fields because the asynchronous callback reads them later; a second call
	 * before the first reply arrives replaces them.
	 */
	public void updateCompanyStatusForRequestIdAndPreviousResponse(String requestID, String previousResponse,final ArrayList<SCCompanyDetails> companyDetailsArrayList){
	  _requestID = requestID;	
	  _previousResponse=previousResponse;
	  _companyDetailsArrayList = companyDetailsArrayList;
	  // An AsyncTask can execute only once, so each poll builds a new task.
	  SCWebserviceTask task = new SCWebserviceTask(this);
	  task.execute(buildRequest());
	}
	
	@Override
	public void onResponseReceived(Map<String, Object> JSON){
	  // Reset so that any reply that does not complete all calls reports a count of 0.
	  _callCount=0;	
	  Log.i("COMPANY_STATUS_UPDATION_SUCCESS", JSON.toString());
	  int status = (Integer)JSON.get("HttpStatus");
	  String json = JSON.get("OK").toString();
	  // A reply containing "|" is taken as status data and skips the JSON check. A single-segment
	  // reply is parsed for "errors"; the task's own offline and I/O error bodies have that form
	  // and arrive with HttpStatus 0, so they take the failure path.
	  String[] responseSubArray = json.split("\\|");
	  String error = null;
	  if(responseSubArray.length > 1)
		  error = null;
	  else  
	      error=  checkForErrors(json);
	  if(error == null){
		  if(status == 200) {		
			  // After a 200, a true result means matched statuses; a false result is split by
			  // _errorMessage into completed, reordered or failed.
			  if(processResponseString(json)){
        		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP3_COMPANY_STATUS_API_SUCCESS));
			    Log.i("callStatusArrayList",_callStatusArrayList.toString());
			    _listener.updateCompanyStatusSuccess(_callStatusArrayList,json);
			  }
			  else{
				  if (_errorMessage.equalsIgnoreCase("")){
				    _listener.updateCompanyStatusCompleted(_callStatusArrayList,_callCount);
				  }
				  else if(_errorMessage.equalsIgnoreCase("updated")){
					  _listener.updateCompanyStatusSuccesWithMapUpdated(_callStatusArrayList,json, _companyDetailsArrayList);
				  }
				  else {
					QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
					_listener.updateCompanyStatusFailed(SCUtility.getValueForKey("NETWORK_ERROR",""));  
				  }
			  }
		  } else {
		    QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
		    _listener.updateCompanyStatusFailed(SCUtility.getValueForKey("NETWORK_ERROR",""));
		  }		    
	  }else {
		QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));
		_listener.updateCompanyStatusFailed(SCUtility.getValueForKey("NETWORK_ERROR",""));
	  }		
	}

	/**
	 * Returns the "errors" value of a JSON object reply, or null when the reply lacks that key or
	 * is not JSON at all, since parse failures only print a trace.
	 */
	private String checkForErrors(String response){
	  try{
	    JSONObject errorObj = new JSONObject(response);
	    if(errorObj.has("errors")){
	      QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.STEP3_COMPANY_STATUS_API_FAILED));	
	      return errorObj.getString("errors"); 		    	
	    }
	  }catch(JSONException e){
	    e.printStackTrace();
	  }	
	  return null;
	}
	/**
	 * The reply is entries separated by "|" with one trailing character. Each entry has three
	 * "^~^" parts: a request state, a company ID and a call status. For example,
	 * "R^~^12^~^Calling|R^~^12^~^Hung Up|Request Completed^~^12^~^Completed|" becomes three
	 * entries, walked from the Completed one back to Calling.
	 */
	private boolean processResponseString(String json){
		
		boolean isUpdated = false;
		int count = 0;
		int calling_status=0;
		int connecting_status=0;
		int calling_hungup_diff=0;
		String lastCompanyID = "";
		  String currentResponse = json;
		// Starts at the failure text and is cleared only when an entry matches a company or when
		// all calls complete.
		_errorMessage = SCUtility.getValueForKey("NETWORK_ERROR","");
		
		if(json.length() > 0){
			_callStatusArrayList = new ArrayList<SCCompanyDetails>();
			// Drops the final character. On a one-character reply this leaves "", which splits
			// into one empty entry that fails the three-part check.
			String trimmedJson = json.substring(0, json.length()-1);
			String[] callStatusArray = trimmedJson.split("\\|");
			// Arrays.asList returns a view of the array, so reversing it also reverses
			// callStatusArray.
			List<String> reversecallStatusList = Arrays.asList(callStatusArray);
			Collections.reverse(reversecallStatusList);
			
			// Clearing every status first lets the check below assign each company the status of
			// its last entry in the reply, which is the first one met in the reversed walk.
			if(_companyDetailsArrayList != null) {
			    for(int i=0; i < _companyDetailsArrayList.size();i++)
			    		_companyDetailsArrayList.get(i).setValueAtIndex(SCCompanyDetails.INDEX_STATUS, "");
		 	}

			if(callStatusArray.length > 0){
				for(int i=0;i<reversecallStatusList.size();i++){
					String[] subComponentsCallStatusArray = reversecallStatusList.get(i).split("\\^~\\^");
					if(subComponentsCallStatusArray.length == 3){
					  if(_companyDetailsArrayList != null && _companyDetailsArrayList.size() > 0){
						  // Connecting entries notify the listener right away, once per company
						  // with that ID, before any final outcome.
						  if(subComponentsCallStatusArray[2].equalsIgnoreCase("Connecting"))
							for(int m=0; m< _companyDetailsArrayList.size(); m++)
							  if( _companyDetailsArrayList.get(m).getCompanyId().equalsIgnoreCase(subComponentsCallStatusArray[1]))
						        _listener.updateCompanyStatusSuccesWithRating( _companyDetailsArrayList.get(m), trimmedJson); 
					  }
					  // Completed entries only increase count and add nothing to the result list.
					  if(subComponentsCallStatusArray[0].equalsIgnoreCase("Request Completed") || subComponentsCallStatusArray[2].equalsIgnoreCase("Completed")){
						count++;
					  } else {
						for(int j=0; j< _companyDetailsArrayList.size(); j++){
							// A fresh copy is made so the result list carries this entry's status
							// without changing the caller's object; only the fields set below are
							// copied.
							SCCompanyDetails scCompanyDetailsSelected = new SCCompanyDetails();
							scCompanyDetailsSelected.setCompanyAddress1(_companyDetailsArrayList.get(j).getCompanyAddress1());
							scCompanyDetailsSelected.setCompanyAddress2(_companyDetailsArrayList.get(j).getCompanyAddress2());
							scCompanyDetailsSelected.setCompanyAddress3(_companyDetailsArrayList.get(j).getCompanyAddress3());
							scCompanyDetailsSelected.setCompanyId(_companyDetailsArrayList.get(j).getCompanyId());
							scCompanyDetailsSelected.setCompanyLabel(_companyDetailsArrayList.get(j).getCompanyLabel());
							scCompanyDetailsSelected.setCompanyLong(_companyDetailsArrayList.get(j).getCompanyLong());
							scCompanyDetailsSelected.setCompanyLat(_companyDetailsArrayList.get(j).getCompanyLat());
							scCompanyDetailsSelected.setCompanyName(_companyDetailsArrayList.get(j).getCompanyName());
							scCompanyDetailsSelected.setCompanyStatus(_companyDetailsArrayList.get(j).getCompanyStatus());
							scCompanyDetailsSelected.setCompanyZip(_companyDetailsArrayList.get(j).getCompanyZip());
							scCompanyDetailsSelected.setCompanyPhone(_companyDetailsArrayList.get(j).getCompanyPhone());
							
							if(scCompanyDetailsSelected.getCompanyId().equalsIgnoreCase(subComponentsCallStatusArray[1])){
							    scCompanyDetailsSelected.setValueAtIndex(SCCompanyDetails.INDEX_STATUS, subComponentsCallStatusArray[2]);
							    if(_companyDetailsArrayList.get(j).getCompanyStatus().equalsIgnoreCase("")){
							    	_companyDetailsArrayList.get(j).setValueAtIndex(SCCompanyDetails.INDEX_STATUS, subComponentsCallStatusArray[2]);
							    }
								_callStatusArrayList.add(scCompanyDetailsSelected);			
								_errorMessage="";
								isUpdated=true;
								// i == 0 is the reply's last entry. It sets lastCompanyID only
								// when it is a non-completed entry that matches a company.
								if (i==0)
									lastCompanyID = scCompanyDetailsSelected.getCompanyId();
								// calling_hungup_diff tracks Calling minus Hung Up entries, and
								// completion requires the two to balance.
								if(subComponentsCallStatusArray[2].equalsIgnoreCase("Calling")){
								  calling_hungup_diff +=1;
								  calling_status +=1;
								}
								if(subComponentsCallStatusArray[2].equalsIgnoreCase("Connecting")){
								  connecting_status +=1;
								}
								if(subComponentsCallStatusArray[2].equalsIgnoreCase("Hung Up")){
								  calling_hungup_diff -=1;
								}
								break;
							}
						}
					  }
					}
					
				}
			}
		}
		// In the example above, count is 1 and diff is 1 - 1 = 0, so the result is false with an
		// empty message and _callCount = 1 - 0 = 1.
		if(count > 0 && calling_hungup_diff == 0){
			_errorMessage="";
			isUpdated=false;
			_callCount= calling_status- connecting_status;
		}
		// Runs after the completion check and can override it. A changed reply whose last entry
		// matched a company moves that company to the front and returns false with "updated".
		if (!_previousResponse.equalsIgnoreCase(currentResponse)){
			Log.i("STRING_NOT_SAME","STRING_NOT_SAME");
			if (lastCompanyID.length() > 0){
				  _errorMessage="updated";
				  for( int k=0; k< _companyDetailsArrayList.size(); k++){
			        SCCompanyDetails comapnyInFocus = _companyDetailsArrayList.get(k);
				    if(comapnyInFocus.getCompanyId().equalsIgnoreCase(lastCompanyID)){
				      if (k != 0){
					    // Only index 0 and the matched index trade places; the other companies
					    // keep their order.
					    Collections.swap(_companyDetailsArrayList, k, 0);
				      }
				    }
			      }
				  return false;
				}			
		}
		// True only when some entry matched a company and neither override applied.
		return isUpdated;
	}

	/**
	 * The task calls this only when it has no body text at all.
	 */
	@Override
	public void onFailedToGetResponse(Map<String, Object> JSON){
	  QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources().getString(R.string.QUALEDOR_NETWORK_ERROR));	
	  _listener.updateCompanyStatusFailed(SCUtility.getValueForKey("NETWORK_ERROR",""));
	}

	@Override
	public String buildRequest(){
	  String request = new String();
	  String urlRequest="http://www.service.example/mobile/v2/";
	  // Any non-null API_URL value replaces the built-in base, and the request ID is appended as
	  // given.
	  if(SCUtility.getValueForKey("API_URL","") != null){
		urlRequest = SCUtility.getValueForKey("API_URL","");  
	  }

	  request = urlRequest + "getRequestStatus.php?requestID="+_requestID;

	  return request;
	}	
}
