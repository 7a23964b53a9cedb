/*
 * Restarts the grid tip timer on every touch in ChangePolicyActivity; returning false leaves the
 * event unconsumed, so the touched view still handles it.
 */
package cc.calmenix.ui.firewall;

import android.view.MotionEvent;
import android.view.View;

final class ChangePolicyTouchListener implements View.OnTouchListener {

	private ChangePolicyActivity activity;

	ChangePolicyTouchListener(ChangePolicyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		this.activity.gridView.startTipTimer();
		return false;
	}
}
