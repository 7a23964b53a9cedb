/*
 * Hands every touch on the back side to its GestureDetector and returns true, so the back side
 * keeps receiving the moves and the lift that complete a swipe.
 */
package cc.calmenix.ui.accelerator;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

	private GestureDetector detector;
	
	GestureTouchListener(AccAppListAdapter adapter, GestureDetector detector)
	{
		this.detector = detector;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		this.detector.onTouchEvent(event);
        
        return true;
	}
}
