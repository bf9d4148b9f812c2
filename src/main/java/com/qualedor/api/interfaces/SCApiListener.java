/*
 * Success and failure each arrive as one map keyed by name, and buildRequest supplies the request
 * text.
 */
package com.qualedor.api.interfaces;

import java.util.Map;

/**
 * What SCWebserviceTask calls on the API class it runs for.
 */
public interface SCApiListener {

	// Keys "HttpStatus" and "OK" (the reply body)
	public void onResponseReceived(Map<String, Object> response);

	// Keys "HttpStatus" and "errors"
	public void onFailedToGetResponse(Map<String, Object> errorResponse);

	public String buildRequest();
}
