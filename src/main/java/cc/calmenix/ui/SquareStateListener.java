/*
 * Observer that SquareActivity registers under id 65537; each accept posts message 5 so the
 * handler reloads the purchase notify flag, and returns true.
 */
package cc.calmenix.ui;

import cc.calmenix.observer.Observer;

final class SquareStateListener implements Observer {
	private SquareActivity activity;
	
	SquareStateListener(SquareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept() {
		activity.handler.obtainMessage(5).sendToTarget();
		return true;
	}
	
}
