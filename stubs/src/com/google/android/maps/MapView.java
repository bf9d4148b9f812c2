// Stand-in for the Google Maps add-on (com.google.android.maps), which is not served here.
// No tiles are drawn; it keeps the state the code sets so a run can read the pins, the centre,
// the zoom and the open balloon.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view. It keeps its overlays, centre and zoom level, and places child views given
 * MapView.LayoutParams at their GeoPoint, using the Mercator projection of 256-pixel tiles.
 */
public class MapView extends ViewGroup {

	static final int TILE_SIZE = 256;
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private final MapController _controller = new MapController(this);
	private GeoPoint _center = new GeoPoint(0, 0);
	private int _zoomLevel = MIN_ZOOM;

	/**
	 * This stub reads nothing from attrs, so no apiKey attribute is needed, while the real MapView
	 * takes its Maps API key from that layout attribute.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The live list of overlays: changes to it change the map.
	 */
	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public MapController getController() {
		return _controller;
	}

	public GeoPoint getMapCenter() {
		return _center;
	}

	public int getZoomLevel() {
		return _zoomLevel;
	}

	public void setSatellite(boolean on) {
		// No tiles are drawn, so there is no map mode to switch
	}

	public void setBuiltInZoomControls(boolean on) {
		// No tiles are drawn, so no zoom controls are shown
	}

	void setMapCenter(GeoPoint center) {
		_center = center;
		requestLayout();
	}

	void setZoomLevel(int zoomLevel) {
		_zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		requestLayout();
	}

	// The view's size, or the screen's before the view has been laid out
	int getViewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int getViewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The point's x and y in pixels on the whole world map at the given zoom level.
	 */
	static double[] toWorldPixels(GeoPoint point, int zoomLevel) {
		double worldSize = (double) TILE_SIZE * (1L << zoomLevel);
		double x = (point.getLongitudeE6() / 1E6 + 180) / 360 * worldSize;
		double sinLat = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
		return new double[] { x, y };
	}

	/**
	 * The point's x and y in pixels on the world map at the current zoom level.
	 */
	double[] toWorldPixels(GeoPoint point) {
		return toWorldPixels(point, _zoomLevel);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		double[] center = toWorldPixels(_center);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				double[] point = toWorldPixels(params.point);
				left = (int) Math.round(point[0] - center[0]) + (r - l) / 2;
				top = (int) Math.round(point[1] - center[1]) + (b - t) / 2;
				int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (horizontal == Gravity.CENTER_HORIZONTAL) {
					left -= width / 2;
				}
				if (vertical == Gravity.BOTTOM) {
					top -= height;
				}
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	/**
	 * Places a child view at a point of the map.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		// The point is at the middle of the view's bottom edge
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
