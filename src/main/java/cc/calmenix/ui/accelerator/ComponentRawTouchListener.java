/*
 * Hands each touch event to the component's gestureDetector and reports it as consumed.
 */
package cc.calmenix.ui.accelerator;

import android.view.MotionEvent;
import android.view.View;

final class ComponentRawTouchListener implements View.OnTouchListener {
	
	private AccelerationListComponent component;
	
	ComponentRawTouchListener(AccelerationListComponent component) {
		this.component = component;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		component.gestureDetector.onTouchEvent(e);
		
		return true;
	}

}
