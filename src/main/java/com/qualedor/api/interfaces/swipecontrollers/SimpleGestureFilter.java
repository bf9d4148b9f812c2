/*
 * An activity passes each MotionEvent to onTouchEvent, and the GestureDetector built around this
 * object calls back onFling and onDoubleTap. These turn the motion into a direction code or a
 * double tap for the SimpleGestureListener given to the constructor.
 */
package com.qualedor.api.interfaces.swipecontrollers;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity passes in into swipes and double taps for its listener.
 * A fling reports its main direction once it moves far and fast enough.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Direction codes passed to onSwipe.
	 */
	public final static int SWIPE_UP = 1;
	public final static int SWIPE_DOWN = 2;
	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	// Minimum distance in pixels and speed in pixels per second for a fling to count as a swipe
	private final static int SWIPE_MIN_DISTANCE = 100;
	private final static int SWIPE_MIN_VELOCITY = 100;

	private GestureDetector _detector;
	private SimpleGestureListener _listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		_detector = new GestureDetector(context, this);
		_listener = listener;
	}

	public void onTouchEvent(MotionEvent event) {
		_detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The down event can be missing when the gesture began before the detector saw it
		if (e1 == null) {
			return false;
		}
		float xDistance = e2.getX() - e1.getX();
		float yDistance = e2.getY() - e1.getY();

		// The larger movement picks the axis, and a tie counts as horizontal; e.g. 150 px right
		// and 40 px down at 300 px/s across gives SWIPE_RIGHT.
		if (Math.abs(xDistance) >= Math.abs(yDistance)) {
			// Both limits are strict, so exactly 100 px or exactly 100 px/s is not a swipe.
			if (Math.abs(xDistance) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
				_listener.onSwipe(xDistance < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
				return true;
			}
		} else {
			if (Math.abs(yDistance) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
				// Screen y grows downward, so a negative distance means the finger moved up.
				_listener.onSwipe(yDistance < 0 ? SWIPE_UP : SWIPE_DOWN);
				return true;
			}
		}
		// False leaves the fling unhandled when it is too short or too slow.
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		_listener.onDoubleTap();
		return true;
	}

	public static interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
