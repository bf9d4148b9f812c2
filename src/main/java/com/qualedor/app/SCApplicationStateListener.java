/*
 * Implemented for SCApplicationStateHandler, which reports foreground only after a background
 * report.
 */
package com.qualedor.app;

/**
 * Told when the app leaves the screen and when it comes back.
 */
public interface SCApplicationStateListener {

	public void applicationDidEnterBackground();

	public void applicationDidEnterForeground();
}
