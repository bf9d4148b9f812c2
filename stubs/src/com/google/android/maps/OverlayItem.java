// Stand-in for the Google Maps add-on (com.google.android.maps), which is not served here.
// No tiles are drawn; it keeps the state the code sets so a run can read the pins, the centre,
// the zoom and the open balloon.
package com.google.android.maps;

/**
 * One pin: its point, title and snippet.
 */
public class OverlayItem {

	private final GeoPoint _point;
	private final String _title;
	private final String _snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		_point = point;
		_title = title;
		_snippet = snippet;
	}

	public GeoPoint getPoint() {
		return _point;
	}

	public String getTitle() {
		return _title;
	}

	public String getSnippet() {
		return _snippet;
	}
}
