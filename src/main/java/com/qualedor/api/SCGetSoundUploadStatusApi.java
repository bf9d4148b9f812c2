/*
 * Asks the server for the status of a sound upload by request id and reports the outcome to a
 * listener. A call to getSoundUploadStatusForRequestId stores the id, builds the URL with
 * buildRequest and hands it to SCWebserviceTask. That task calls back either onResponseReceived or
 * onFailedToGetResponse.
 */
package com.qualedor.api;

import com.qualedor.api.interfaces.SCApiListener;
import com.qualedor.api.interfaces.SCGetSoundUploadStatusApiListener;
import com.qualedor.utilities.SCUtility;

import java.util.Map;

public class SCGetSoundUploadStatusApi implements SCApiListener {

	private SCGetSoundUploadStatusApiListener _listener;
	private String _requestId;

	public SCGetSoundUploadStatusApi(SCGetSoundUploadStatusApiListener listener) {
		super();
		_listener = listener;
	}

	public void getSoundUploadStatusForRequestId(String requestId) {
		// The id must be stored before buildRequest runs, because buildRequest reads _requestId
		// when it builds the query string.
		_requestId = requestId;
		SCWebserviceTask task = new SCWebserviceTask(this);
		task.execute(buildRequest());
	}

	@Override
	public void onResponseReceived(Map<String, Object> response) {

		int httpStatus = (Integer) response.get("HttpStatus");
		String responseString = response.get("OK").toString();

		// The length check keeps substring from throwing on bodies shorter than seven characters.
		// For example, "SUCCESS\n" passes, while "ok" is reported as failed.
		if (responseString.length() >= 7
				&& responseString.substring(0, 7).equalsIgnoreCase("success")) {
			_listener.soundUploadStatusSuccessful();
		} else {
			_listener.soundUploadStatusFailed("Failed to upload sound record");
		}
	}

	@Override
	public void onFailedToGetResponse(Map<String, Object> errorResponse) {
		_listener.soundUploadStatusFailed(errorResponse.toString());
	}

	@Override
	public String buildRequest() {
		String urlRequest = new String();

		urlRequest = "http://www.service-api.example/mobile/v2/";

		// Replacing default API url with the configured value, if one is set.
		if (SCUtility.getValueForKey("API_URL", "") != null) {
			// Any non-null configured value replaces the default base. Endpoint names are appended
			// directly, so that value needs a trailing slash.
			urlRequest = SCUtility.getValueForKey("API_URL", "");
		}
		// Appending request url string
		urlRequest = urlRequest + "encodeAudio.php?requestID=" + _requestId;
		return urlRequest;
	}

}
