/*
 * Sends a notification for one of the two search steps through SCWebserviceTask. buildRequest
 * composes the step's URL: a search for step 1, or the contact-details request for step 2. It then
 * embeds that URL, together with the device model and OS version, in an HTML message body sent to
 * a transactional email GET endpoint. Each send method stores its per-call state before
 * buildRequest reads it. A response counts as successful only with HTTP 200 and a body containing
 * "SUCCESS".
 */
package com.qualedor.api;

import android.os.Build;
import android.util.Log;

import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.api.interfaces.SCSendNotificationApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.models.SCWebserviceConstantDetails;
import com.qualedor.utilities.SCUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SCSendNotificationApi implements SCApiListener {

	private SCSendNotificationApiListener _listener;
	/**
	 * A value of 1 selects the step-one search URL. Any other value builds the step-two URL and
	 * requires _contactInfo to be set.
	 */
	private int _stepId;
	private String _what;
	private String _where;
	private SCWebserviceConstantDetails _contactInfo;

	public SCSendNotificationApi(SCSendNotificationApiListener listener) {
		_listener = listener;
	}

	public void sendNotificationForStep1(int stepId, String what,String where) {
		// Fields are assigned before the task is created, because buildRequest runs synchronously
		// in the execute argument and reads them.
		_stepId = stepId;
		_what = what;
		_where = where;
		SCWebserviceTask task = new SCWebserviceTask(this);
		task.execute(buildRequest());
	}

	public void sendNotificationForStep2(int stepId,SCWebserviceConstantDetails contactInfo) {
		_stepId = stepId;
		_contactInfo = contactInfo;
		SCWebserviceTask task = new SCWebserviceTask(this);
		 task.execute(buildRequest());
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {

		// The contains check is case-sensitive, so a body of "success" in lower case is reported
		// as failed along with the whole response map.
		if ((Integer) response.get("HttpStatus") == 200 && response.get("OK").toString().contains("SUCCESS"))
			_listener.sendNotificationSuccessful();
		else
			_listener.sendNotificationFailed(response.toString());
      
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {

		_listener.sendNotificationFailed(errorResponse.toString());
	}

	@Override
	public String buildRequest() {
		String urlRequest = new String();
		urlRequest = "http://www.service-api.example/mobile/v2/";

		if (SCUtility.getValueForKey("API_URL", "") != null) {
			urlRequest = SCUtility.getValueForKey("API_URL", "");
		}
		if(_stepId ==1 ){
         try {
			// _where and _what must be non-null. If encoding throws, the assignment is skipped and
			// the URL stays as the bare base, but the JVM always supports UTF-8.
			urlRequest=urlRequest+"searchAction1.php?"+"search_location"+"="+URLEncoder.encode(_where, "utf-8")+"&"+"search_criteria"+"="+URLEncoder.encode(_what, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		}else{
			// The request id comes from the shared application object, which the step-one search
			// response fills in.
			urlRequest=urlRequest+"searchAction3.php?requestID="+QualedorApp.getSharedApplication().getRequestId()+"&demoNumber=2025550100";

			// The contact name must be non-null here, because split is called on it.
			if (_contactInfo.getContactName().split(" ").length>1) {
				
				String name=_contactInfo.getContactName();
				try {
					name=URLEncoder.encode(_contactInfo.getContactName(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlRequest = urlRequest + "&name=" + name;
			} else {
				urlRequest = urlRequest + "&name="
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
			// A null list sends an empty timing value. Otherwise the list's toString text is
			// URL-encoded as one parameter.
			if (_contactInfo.getServiceTimeArrayList() != null) {
				urlRequest = urlRequest + "&timing="
						+ encodeParam(_contactInfo.getServiceTimeArrayList());
			} else {
				urlRequest = urlRequest + "&timing=";
			}
		}
		// The request URL is mailed as a notification through the JangoMail transactional email API
		String mailSubject= SCUtility.getValueForKey("NOTIFY_EMAIL_SUBJECT","");
		try {
			mailSubject=URLEncoder.encode(mailSubject, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String mailFrom= "iPhone Error";
		try {
			mailFrom=URLEncoder.encode(mailFrom, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String model =Build.MODEL;
		String osVersion=Build.VERSION.RELEASE;
		String mailContent="<br/>Device: "+model+" <br/>OS Version: "+osVersion+"<br/> URL: "+urlRequest;
		String notificationEmailId=SCUtility.getValueForKey("NOTIFY_FROM_EMAIL_ID","");
		
		try {
			// The whole HTML body, including the step URL with its own ? and & characters, is
			// encoded once. This keeps it a single MessageHTML value instead of splitting the
			// outer query.
			mailContent=URLEncoder.encode(mailContent, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The same configured address is used as both sender and recipient.
		String urlParams="Username=YOUR_USERNAME&Password=YOUR_PASSWORD&FromEmail="+notificationEmailId+"&FromName="+mailFrom+"&ToEmailAddress="+notificationEmailId+"&Subject="+mailSubject+"&MessagePlain=&MessageHTML="+mailContent+"&Options=";
			
		String mailstring="http://api.jangomail.com/api.asmx/SendTransactionalEmail?"+urlParams;
		// This logs the step URL. The mail URL is what the method returns.
		Log.e("URL", urlRequest);
		return mailstring;
	}

	/**
	 * String.valueOf turns a null field into the text "null" instead of throwing. If encoding
	 * fails, the raw text is returned unencoded.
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
