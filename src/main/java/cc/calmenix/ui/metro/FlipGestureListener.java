/*
 * Gesture listener behind FlipView: a single tap calls the view's launchTarget, and playFlipCycle
 * starts rotation animations on the view to shake it left and right. Each spin builds a 400 ms
 * CircleRotateAnimation from currentAngle to rotationY around the view's center, tags it with
 * spinType for SpinEndListener, and then stores rotationY as the new currentAngle.
 */
package cc.calmenix.ui.metro;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import cc.calmenix.custom_control.CircleRotateAnimation;
import cc.calmenix.util.DebugLog;

final class FlipGestureListener extends GestureDetector.SimpleOnGestureListener {

	final FlipView flipView;
	int currentAngle = 0;
	int maxRotation = 90;
	int rotationY = 0;
	private int spinType = 1;
	private int shakeAngle = 8;
	private boolean clickEnabled = true;

	FlipGestureListener(FlipView view) {
		this.flipView = view;
	}

	private void spin(boolean unused) {
		normalizeAngles();
		float fromDegrees = this.currentAngle;
		float toDegrees = this.rotationY;
		float centerX = this.flipView.getWidth() / 2.0F;
		float centerY = this.flipView.getHeight() / 2.0F;
		CircleRotateAnimation anim = new CircleRotateAnimation(fromDegrees, toDegrees, centerX, centerY, 0.0F, true);
		anim.setDuration(400);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new SpinEndListener(this, spinType));
		flipView.startAnimation(anim);
		this.currentAngle = this.rotationY;
	}

	/**
	 * Keeps both angles between -359 and 359; Java's % keeps the sign, so negative angles stay
	 * negative.
	 */
	private synchronized void normalizeAngles() {
		this.currentAngle %= 360;
		this.rotationY %= 360;
	}

	// 左右轻摇一个来回
	public final void playFlipCycle() {
		// Each spin updates currentAngle, so starting from 0 with shakeAngle 8 the targets are +8,
		// 0, -8, -16, 0, +8 degrees.
		this.rotationY = this.currentAngle + shakeAngle;
		spin(false);

		this.rotationY = 0;
		spin(false);

		this.rotationY = this.currentAngle - shakeAngle;
		spin(false);

		this.rotationY = this.currentAngle - shakeAngle;
		spin(false);

		this.rotationY = 0;
		spin(false);

		this.rotationY = this.currentAngle + shakeAngle;
		spin(false);
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		DebugLog.trace();
		if (clickEnabled)
			flipView.launchTarget();
		// Returning false reports the tap as not consumed.
		return false;
	}

}
