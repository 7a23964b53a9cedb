/*
 * Sends every touch event on a policy button to ChangePolicyActivity.selectPolicy with animation
 * on and returns its result, which is false, so the listener never consumes the event.
 */
package cc.calmenix.ui.firewall;

import android.view.MotionEvent;
import android.view.View;

import cc.calmenix.custom_control.AnimateCircleButton;

final class ButtonTouchListener implements View.OnTouchListener {

	private ChangePolicyActivity activity;

	ButtonTouchListener(ChangePolicyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		return activity.selectPolicy((AnimateCircleButton) paramView, true);
	}

}
