/*
 * Touch listener that feeds every touch event on a FlipView to its GestureDetector and returns
 * whether the detector handled it.
 */
package cc.calmenix.ui.metro;

import android.view.MotionEvent;
import android.view.View;

final class FlipTouchListener implements View.OnTouchListener {

	private FlipView flipView;

	FlipTouchListener(FlipView view) {
		this.flipView = view;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return flipView.gestureDetector.onTouchEvent(event);
	}
}
