/*
 * Sends every touch on its view to the activity's gestureDetector and returns true, so the view
 * consumes the whole touch sequence.
 */
package cc.calmenix.ui.accelerator;

import android.view.MotionEvent;
import android.view.View;

final class AccelerationTouchListener implements View.OnTouchListener {
	
	private AccelerationActivity activity;
	
	AccelerationTouchListener(AccelerationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		activity.gestureDetector.onTouchEvent(e);
		return true;
	}
}
