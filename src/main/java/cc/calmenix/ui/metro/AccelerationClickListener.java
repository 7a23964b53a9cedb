/*
 * Click listener for the acceleration start button that passes each click to
 * AccelerationFlipView.tryStart.
 */
package cc.calmenix.ui.metro;

import android.view.View;

final class AccelerationClickListener implements View.OnClickListener {

	private AccelerationFlipView flipView;

	AccelerationClickListener(AccelerationFlipView acc) {
		flipView = acc;
	}

	@Override
	public final void onClick(View v) {
		flipView.tryStart();
	}
}
