/*
 * On a confirmed single tap, tells the activity's listComponent to reset the screen, then returns
 * the result of SimpleOnGestureListener, which is false.
 */
package cc.calmenix.ui.accelerator;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class AccelerationTapListener extends GestureDetector.SimpleOnGestureListener {
	
	private AccelerationActivity activity;

	AccelerationTapListener(AccelerationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		activity.listComponent.onScreenReset();
		
		return super.onSingleTapConfirmed(e);
	}
}
