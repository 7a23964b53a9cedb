/*
 * Turns touches on the component into actions: a confirmed single tap flips back any open row in
 * the list, and a vertical drag reports scroll up or scroll down.
 */
package cc.calmenix.ui.accelerator;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ComponentGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private AccelerationListComponent component;
	
	ComponentGestureListener(AccelerationListComponent component) {
		this.component = component;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (component.listAdapter != null)
			component.listAdapter.resetFlip();
		
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Measured from the first down event, not from the last step. For example, raw y 100 to
		// 190 gives 90, which is over 80, so onScrollDown runs, and it runs again on each later
		// event past the threshold.
		float distance = e2.getRawY() - e1.getRawY();
		
		if (distance > 80)
			component.onScrollDown();
		else if (distance < -80)
			component.onScrollUp();
		
		return true;
	}

}
