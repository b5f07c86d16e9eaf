/*
 * Callback contract for horizontal swipes on a view, with one method per direction.
 */
package com.belveza.uppypix;

import android.view.View;

public interface SwipeInterface {
	
	public abstract void onLeftToRight(View v);

	public abstract void onRightToLeft(View v);

	
}//SwipeInterface
