// Stand-in for the Google Maps add-on (com.google.android.maps), which is not served here.
// No tiles are drawn; it keeps the state the code sets so a run can read the pins, the centre,
// the zoom and the open balloon.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of pins. The subclass supplies the items through size() and createItem(int), read
 * again each time populate() runs.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable _defaultMarker;
	private final ArrayList<Item> _items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		_defaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so its centre sits on the item's point.
	 */
	protected static Drawable boundCenter(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		_items.clear();
		for (int i = 0; i < size(); i++) {
			_items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return _items.get(position);
	}

	/**
	 * Finds the item whose marker covers the tapped point, the topmost first, and hands its index
	 * to onTap(int). Returns false when no marker is hit.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		double[] tap = mapView.toWorldPixels(p);
		for (int i = _items.size() - 1; i >= 0; i--) {
			double[] item = mapView.toWorldPixels(_items.get(i).getPoint());
			int dx = (int) Math.round(tap[0] - item[0]);
			int dy = (int) Math.round(tap[1] - item[1]);
			if ((dx == 0 && dy == 0) || _defaultMarker.getBounds().contains(dx, dy)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
