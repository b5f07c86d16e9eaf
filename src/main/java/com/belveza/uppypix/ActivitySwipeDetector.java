/*
 * Turns a press and release on a view into a horizontal swipe callback. onTouch keeps the
 * ACTION_DOWN point, then on ACTION_UP measures the travel against a density-scaled threshold.
 * Only a long, mostly sideways move reaches the SwipeInterface.
 */
package com.belveza.uppypix;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

//Touch listener that tells a SwipeInterface of a horizontal swipe
public class ActivitySwipeDetector implements View.OnTouchListener {
	static final int MIN_DISTANCE = 100; // dp
	private final SwipeInterface activity;
	private final float minDistance;
	private float downX, downY;

	public ActivitySwipeDetector(Context context, SwipeInterface activity) {
		this.activity = activity;
		// Converts the dp threshold to pixels once: at density 2.0, 100 dp becomes 200 px.
		minDistance = MIN_DISTANCE * context.getResources().getDisplayMetrics().density;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			// Returning true for ACTION_DOWN keeps the view receiving the later ACTION_UP of the
			// same gesture.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float deltaX = event.getX() - downX;
			// The sideways travel must also beat the vertical travel, so a 150 px move right with
			// 200 px down is not a swipe.
			if (Math.abs(deltaX) >= minDistance && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
				if (deltaX > 0) {
					activity.onLeftToRight(v);
				} else {
					activity.onRightToLeft(v);
				}
				return true;
			}
		}
		return false;
	}
}
