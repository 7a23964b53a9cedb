/*
 * Forwards clicks on a window's container, wired up in BaseWindow.show, to that window's
 * onBackgroundClick hook.
 */
package cc.calmenix.network.misc;

import android.view.View;

/**
 * 对窗口背景的点击事件侦听器
 */
final class WindowClickListener implements View.OnClickListener {
	
	private BaseWindow window;
	
	WindowClickListener(BaseWindow window) {
		this.window = window;
	}

	@Override
	public final void onClick(View v) {
		window.onBackgroundClick();
	}
}
