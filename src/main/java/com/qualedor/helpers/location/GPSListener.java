/*
 * Every GPSListener registered for updates writes each fix into one static field, so the latest
 * fix from any provider or screen wins and can be read anywhere through getCurrentGPSLocation.
 * isGPSEnabled checks the providers through the shared application object's LocationManager.
 */
package com.qualedor.helpers.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.qualedor.app.QualedorApp;

/**
 * Receives the GPS and network fixes the screens ask for. The newest fix of any listener is kept
 * for the whole app.
 */
public class GPSListener implements LocationListener {

	private static Location _currentLocation;

	@Override
	public void onLocationChanged(Location location) {
		setCurrentGPSLocation(location);
	}

	/**
	 * Both accessors lock on the class, so a fix written on one thread is seen by readers on
	 * another.
	 */
	private static synchronized void setCurrentGPSLocation(Location location) {
		_currentLocation = location;
	}

	/**
	 * Returns null until a first fix has arrived.
	 */
	public static synchronized Location getCurrentGPSLocation() {
		return _currentLocation;
	}

	/**
	 * True when the GPS or the network location provider is enabled.
	 */
	public static boolean isGPSEnabled() {
		LocationManager locationManager = (LocationManager) QualedorApp.getSharedApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Either provider is enough.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
