/*
 * A ListView that measures how far each touch moves vertically, from down to up. On up, it reports
 * a downward or upward swipe to its OnScrollEventListener when the distance passes the thresholds
 * set by setMinDistance. Every event still goes to ListView, so normal scrolling continues. Both
 * thresholds are 0 until set, so any nonzero move reports a swipe.
 */
package cc.calmenix.ui.accelerator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import cc.calmenix.util.DebugLog;

public class ScrollListView extends ListView {
	
	private OnScrollEventListener scrollListener = null;
	
	private float downMinDistance;
	private float upMinDistance;
	
	private float lastRawY;
	private float distance;
	
	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastRawY = ev.getRawY();
			distance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A lastRawY of 0 means no baseline, because up clears it, so the first move becomes
			// the start point; a real raw y of exactly 0 is treated the same way.
			if (lastRawY == 0) {
				distance = 0;
				lastRawY = ev.getRawY();
				break;
			}
			// Distance is measured from the start point, not from the last step; a positive value
			// means the finger moved down.
			distance = ev.getRawY() - lastRawY;
			break;
		case MotionEvent.ACTION_UP:
			new StringBuilder("[Up] Distance:").append(distance);
            DebugLog.trace();
			lastRawY = 0;
			// For example, with both thresholds at 50, a distance of 70 calls onScrollDown, -70
			// calls onScrollUp, and 30 calls neither.
			if (distance > downMinDistance) {
				if (scrollListener != null)
					scrollListener.onScrollDown();
			}
			else if (distance < -upMinDistance) {
				if (scrollListener != null)
					scrollListener.onScrollUp();
			}
			break;
		}
		
		return super.onTouchEvent(ev);
	}
	
	public void setMinDistance(float down, float up){
		downMinDistance = down;
		upMinDistance = up;
	}
    
	public void setOnScrollEventListener(OnScrollEventListener l){
		scrollListener = l;
	}
}
