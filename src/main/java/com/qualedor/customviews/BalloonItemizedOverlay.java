/*
 * Subclasses supply the items and may override onBalloonTap. onTap builds the balloon view on
 * first use, fills it with the tapped item and pins it to that item's point, reusing the same view
 * for later taps.
 */
package com.qualedor.customviews;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * An itemized overlay that opens a BalloonOverlayView above a pin when the pin is tapped. The map
 * shows one balloon at a time: opening one removes any other from the MapView.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView _mapView;
	private BalloonOverlayView<Item> _balloonView;
	// Height of the marker above its point, so the balloon sits on top of the marker
	private int _balloonBottomOffset;
	/**
	 * The click listener is made once, so it reads the latest tapped index from here rather than
	 * the index of the first tap.
	 */
	private int _currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		_mapView = mapView;
		// A marker drawn above its point has a negative top; e.g. bounds top -40 gives an offset
		// of 40, and a top of 0 or more gives 0.
		_balloonBottomOffset = Math.max(0, -defaultMarker.getBounds().top);
	}

	/**
	 * Called when the open balloon is tapped.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		_currentIndex = index;
		Item item = getItem(index);

		if (_balloonView == null) {
			_balloonView = new BalloonOverlayView<Item>(_mapView.getContext(), _balloonBottomOffset);
			_balloonView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(_currentIndex, getItem(_currentIndex));
				}
			});
		}
		_balloonView.setData(item);

		// This also detaches the reused view, which must have no parent before addView accepts it
		// again.
		removeBalloons(_mapView);
		_mapView.addView(_balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		// True marks the tap as handled.
		return true;
	}

	/** Removes any open balloon from the map. */
	public static void removeBalloons(MapView mapView) {
		// Walking backwards keeps the indexes still to be checked valid after each removal.
		for (int i = mapView.getChildCount() - 1; i >= 0; i--) {
			if (mapView.getChildAt(i) instanceof BalloonOverlayView) {
				mapView.removeViewAt(i);
			}
		}
	}
}
