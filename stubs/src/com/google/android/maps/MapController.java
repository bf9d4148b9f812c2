// Stand-in for the Google Maps add-on (com.google.android.maps), which is not served here.
// No tiles are drawn; it keeps the state the code sets so a run can read the pins, the centre,
// the zoom and the open balloon.
package com.google.android.maps;

/**
 * Moves and zooms its MapView. Nothing is animated: animateTo moves at once.
 */
public class MapController {

	private final MapView _mapView;

	MapController(MapView mapView) {
		_mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		_mapView.setMapCenter(point);
	}

	public void animateTo(GeoPoint point) {
		_mapView.setMapCenter(point);
	}

	public void setZoom(int zoomLevel) {
		_mapView.setZoomLevel(zoomLevel);
	}

	/**
	 * Zooms in as far as the spans (in micro-degrees) around the centre still fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		GeoPoint center = _mapView.getMapCenter();
		// Pixel size of the spans at zoom level 0; each level up doubles it
		double[] north = MapView.toWorldPixels(
				new GeoPoint(center.getLatitudeE6() + latSpanE6 / 2, center.getLongitudeE6()), 0);
		double[] south = MapView.toWorldPixels(
				new GeoPoint(center.getLatitudeE6() - latSpanE6 / 2, center.getLongitudeE6()), 0);
		double height0 = Math.abs(south[1] - north[1]);
		double width0 = MapView.TILE_SIZE * (double) lonSpanE6 / 360E6;

		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (width0 * (1L << zoom) > _mapView.getViewWidth()
				|| height0 * (1L << zoom) > _mapView.getViewHeight())) {
			zoom--;
		}
		_mapView.setZoomLevel(zoom);
	}
}
