/*
 * Runs on the UI thread for RefreshTimerTask and reloads the content view's apps with both flags
 * false.
 */
package cc.calmenix.ui.firewall;

final class RefreshRunnable implements Runnable {
	private RefreshTimerTask task;
	RefreshRunnable(RefreshTimerTask task) {
		this.task = task;
	}
	
	public final void run() {
		MainContentView.reloadApps(this.task.contentView, false, false);
	}
	
}
