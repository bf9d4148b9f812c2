/*
 * Reports sending contact details: success with the reply text, or a failure or unknown error with
 * a message.
 */
package com.qualedor.api.interfaces;

public interface SCStep2SendContactDetailsApiListener {

	public void sendContactDetailsSuccessful(String response);

	public void sendContactDetailsFailed(String errorMessage);

	public void sendContactDetailsErrorUnknown(String errorMessage);
}
