/*
 * Passes every touch to component.gestureDetector and returns true, so its view keeps the whole
 * touch sequence.
 */
package cc.calmenix.ui.accelerator;

import android.view.MotionEvent;
import android.view.View;

final class ComponentTouchListener implements View.OnTouchListener {
	
	private AccelerationListComponent component;
	
	ComponentTouchListener(AccelerationListComponent component) {
		this.component = component;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		component.gestureDetector.onTouchEvent(e);
		
		return true;
	}

}
