/*
 * Declares the callbacks that report how a share post went (authorized, cancelled, session error,
 * other error), each tagged with the service type.
 */
package com.qualedor.share;

/**
 * Callbacks of SCShare.postMessageToSession. type is the service the post was meant for
 * (SCShare.FACEBOOK).
 */
public interface SCShareListener
{
	public void sessionAuthorized(int type);

	public void onSessionCancel(int type);

	public void onSessionError(Throwable e, int type);

	public void onError(Throwable e, int type);
}
