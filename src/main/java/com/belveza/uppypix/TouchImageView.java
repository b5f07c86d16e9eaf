/*
 * Image view that starts each new image fitted and then takes over the matrix itself. The first
 * touch copies the fitted matrix and switches to MATRIX scaling. After that, pinches post-scale
 * about the fingers' focus point and one-finger drags post-translate by the distance moved since
 * the previous event. Setting a new drawable goes back to FIT_CENTER, so the next touch starts
 * again from the fitted position.
 */
package com.belveza.uppypix;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

//ImageView that zooms with a pinch and pans with a drag; a new image starts fitted to the view
public class TouchImageView extends ImageView {
	/**
	 * Collects every zoom and pan; after each change it is handed to setImageMatrix.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale event, so successive calls
				// multiply: 1.1 then 1.2 zooms by 1.32 in all.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) {
			// go on from where the fitted image stands
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		scaleDetector.onTouchEvent(event);
		// Panning needs one pointer and no pinch under way, so the fingers of a pinch don't also
		// drag the image.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// Kept for every event, including ACTION_DOWN, so a drag pans from where the finger
		// landed: down at x 50 and a move to x 80 shifts the image 30 px.
		lastX = event.getX();
		lastY = event.getY();
		// Always claiming the event keeps MOVE and UP events coming for the rest of the gesture.
		return true;
	}
}
