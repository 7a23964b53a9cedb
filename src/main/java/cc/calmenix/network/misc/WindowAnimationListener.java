/*
 * Removes a BaseWindow from its FloatWindowManager when the close animation ends. BaseWindow.hide
 * attaches this listener only when createAnimation returns an animation, so the view stays
 * attached while the animation runs.
 */
package cc.calmenix.network.misc;

import android.view.animation.Animation;

/**
 * 在窗口关闭动画结束时, 移除窗口
 */
final class WindowAnimationListener implements Animation.AnimationListener {
	
	private BaseWindow window;
	
	private FloatWindowManager callback;

	WindowAnimationListener(BaseWindow window, FloatWindowManager callback) {
		super();
		this.window = window;
		this.callback = callback;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		callback.removeView(window);
	}

	/**
	 * Repeat and start events need no action; removal happens only at the end.
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
