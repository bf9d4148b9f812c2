/*
 * Request text comes from buildRequest; success carries no data, and failure carries an error
 * message.
 */
package com.qualedor.api.interfaces;

/**
 * What QBAmazonTask calls on the API class it runs for.
 */
public interface QBAmazonApiListener {

	public void onResponseReceived();

	public void onFailedToGetResponse(String errorMessage);

	public String buildRequest();
}
