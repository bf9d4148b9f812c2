/*
 * Reports whether a notification was sent, with a message on failure.
 */
package com.qualedor.api.interfaces;

public interface SCSendNotificationApiListener {

	public void sendNotificationSuccessful();

	public void sendNotificationFailed(String errorMessage);
}
