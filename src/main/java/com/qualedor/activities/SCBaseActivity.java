/*
 * Base screen that, on creation, starts the analytics and agent sessions, logs an app-opened event
 * and registers one location listener with both the GPS and network providers. Its pause and
 * resume callbacks tell the shared application handler when this activity is paused or resumed,
 * and resume also records it as the current top activity. The Settings and Info menu items reuse
 * the on-screen button handlers. The back key logs an app-closed event, stops the tracker session
 * and finishes the activity.
 */
package com.qualedor.activities;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app47.embeddedagent.EmbeddedAgent;
import com.app47.embeddedagent.EmbeddedAgentActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.qualedor.activities.R;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.helpers.analytics.QBGoogleAnalytics;
import com.qualedor.helpers.location.GPSListener;
import com.zemariamm.appirater.AppiraterBase;

public class SCBaseActivity extends EmbeddedAgentActivity {

	/**
	 * Set in startGPSListener and read by onDestroy, so reassigning it without unregistering would
	 * leave the old listener attached.
	 */
	LocationManager locationManager;
	LocationListener GPSLocationListener;
	GoogleAnalyticsTracker tracker;

	private AppiraterBase appirater;
	/**
	 * Menu.NONE is 0, so Settings gets item ID 0 and Info gets ID 1, the values
	 * onOptionsItemSelected switches on.
	 */
	private static final int MENU_SETTINGS = Menu.NONE;
	private static final int MENU_INFO = Menu.NONE + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		QBAnalytics.setAnalyticsEnabled(false);
		QBAnalytics.startSessionWithLocationServices(this);

		appirater = new AppiraterBase();

		// EMBEDDED AGENT /////////////////////////////////////////
		EmbeddedAgent.configureAgentWithAppID(this,
				"YOUR_APP47_APP_ID");
		EmbeddedAgent.sendGenericEvent("QualeDor Base");
		EmbeddedAgent.sendEvent("QualeDor Base button 1");

		QBAnalytics
				.logEvent(getString(R.string.APPLICATION_OPENED));

		Log.i("EmbeddedAgent.onStartSession", "QualeDor Base activity 1");

		startGPSListener();
	}

	/**
	 * These forward rating-prompt choices to the rater built in onCreate, so they must not run
	 * before onCreate.
	 */
	void getprocessNever() {
		appirater.processNever();
	}

	void getprocessRate() {
		appirater.processRate();
	}

	void getprocessRemindMe() {
		appirater.processRemindMe();
	}

	public void onClickSettingsButton(View v) {
		Intent i = new Intent(this, SCSettingsActivity.class);
		startActivity(i);
	}

	private void startGPSListener() {
		GPSLocationListener = new GPSListener();

		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// With a 0 ms minimum interval and a 1 m minimum distance, the one listener receives fixes
		// from either provider whenever the device moves at least a metre.
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 1, GPSLocationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 1, GPSLocationListener);
	}

	public void onClickInfoButton(View v) {
		Intent i = new Intent(this, SCHelpActivity.class);
		startActivity(i);

	}

	public void setTitleFromActivityLabel(int textViewId, String str) {
		TextView tv = (TextView) findViewById(textViewId);
		// Does nothing when the current layout has no view with that ID.
		if (tv != null)
			tv.setText(str);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// We are going to create two menu items. Note that we assign them IDs in the
		// constants we defined earlier.

		menu.add(0, MENU_SETTINGS, 0, "Settings") // Settings
				.setIcon(R.drawable.theme2_new_theme_setting_button);
				
		menu.add(0, MENU_INFO, 0, "Info") // Info
				.setIcon(R.drawable.theme2_new_theme_info_button);

		// and return true so that the menu pops up.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			// Passing null works because both click handlers ignore their View argument.
			onClickSettingsButton(null);
			result = true;
			break;
		case MENU_INFO:
			 onClickInfoButton(null);
			result = true;
			break;
		// Unknown IDs return false, leaving them to the default handling.
		default:
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		EmbeddedAgent.onPause(this);

		Log.d("check", "onPause");

		// Paired with setActivityResumed in onResume.
		QualedorApp.getSharedApplication().getAppHandler().setActivityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EmbeddedAgent.onResume(this);
		Log.d("check", "onResume");

		QualedorApp.setCurrentTopActivity(this);

		QualedorApp.getSharedApplication().getAppHandler().setActivityResumed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One call detaches the listener from both providers it was registered with.
		locationManager.removeUpdates(GPSLocationListener);
	}

	public void onBackPressed() {
		QBAnalytics
				.logEvent(getString(R.string.APPLICATION_CLOSED));

		// Stop the tracker when it is no longer needed.
		QBGoogleAnalytics.tracker.stopSession();

		// Back handling is overridden, so this explicit finish is what closes the activity.
		finish();
	} 
}
