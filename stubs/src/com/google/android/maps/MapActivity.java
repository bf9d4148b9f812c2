// Stand-in for the Google Maps add-on (com.google.android.maps), which is not served here.
// No tiles are drawn; it keeps the state the code sets so a run can read the pins, the centre,
// the zoom and the open balloon.
package com.google.android.maps;

import android.app.Activity;

/**
 * The activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
