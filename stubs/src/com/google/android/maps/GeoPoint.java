// Stand-in for the Google Maps add-on (com.google.android.maps), which is not served here.
// No tiles are drawn; it keeps the state the code sets so a run can read the pins, the centre,
// the zoom and the open balloon.
package com.google.android.maps;

/**
 * A point on the map in micro-degrees (degrees * 1E6).
 */
public class GeoPoint {

	private final int _latitudeE6;
	private final int _longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		_latitudeE6 = latitudeE6;
		_longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return _latitudeE6;
	}

	public int getLongitudeE6() {
		return _longitudeE6;
	}
}
