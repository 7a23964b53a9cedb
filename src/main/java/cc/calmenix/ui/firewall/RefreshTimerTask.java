/*
 * Timer task that hands a RefreshRunnable to the UI thread, because Timer runs tasks on its own
 * thread; the content view's context must be an Activity for the cast.
 */
package cc.calmenix.ui.firewall;

import android.app.Activity;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
	final MainContentView contentView;

	RefreshTimerTask(MainContentView paramaContentView) {
		this.contentView = paramaContentView;
	}

	public final void run() {
		((Activity)this.contentView.getContext()).runOnUiThread(new RefreshRunnable(this));
	}
}
