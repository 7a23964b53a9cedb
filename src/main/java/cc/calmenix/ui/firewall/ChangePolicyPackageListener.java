/*
 * Keeps the ChangePolicyActivity grid in step with package installs and removals. On either event
 * it checks which policy button is selected, hides the grid tip, and posts message 4 to the
 * activity handler. The message's arg1 names the policy to reload: 1 for the wifi button, 3 for
 * the all button, 0 for the all-refuse button. If none of the three is selected, nothing is
 * posted. The handler then reloads the app items for that policy and resets the grid content.
 */
package cc.calmenix.ui.firewall;

import android.os.Message;

import cc.calmenix.appmanager.PackageEventListener;
import cc.calmenix.util.DebugLog;

final class ChangePolicyPackageListener implements PackageEventListener {
	private ChangePolicyActivity activity;
	
	ChangePolicyPackageListener(ChangePolicyActivity activity) {
		this.activity = activity;
	}

	/**
	 * Delegates to the one-argument constructor; the byte is ignored.
	 */
	ChangePolicyPackageListener(ChangePolicyActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void onPackageAdded(String pkgName) {
		new StringBuilder("Package Removed:").append(pkgName);
		DebugLog.verbose();
		
		if(this.activity.selectedButton == this.activity.wifiButton) {
			// The grid tip is hidden here, but the re-sort runs later on the handler's thread, not
			// inside this callback.
			this.activity.gridView.hideTip(true);
			// obtainMessage takes a pooled Message with what already set to 4; only arg1 needs
			// filling.
			Message msg = this.activity.handler.obtainMessage(4);
			msg.arg1 = 1;
			this.activity.handler.sendMessage(msg);
		}
		
		if (this.activity.selectedButton == this.activity.allButton) {
			this.activity.gridView.hideTip(true);
			Message msg = this.activity.handler.obtainMessage(4);
			msg.arg1 = 3;
			this.activity.handler.sendMessage(msg);
		}
		
		if (this.activity.selectedButton == this.activity.allRefuseButton) {
			this.activity.gridView.hideTip(true);
			Message msg = this.activity.handler.obtainMessage(4);
			msg.arg1 = 0;
			this.activity.handler.sendMessage(msg);
		}
	}
	
	@Override
	public final void onPackageRemoved(String pkgName) {
		new StringBuilder("Package Installed:").append(pkgName);
		DebugLog.verbose();
		
		if(this.activity.selectedButton == this.activity.wifiButton) {
			this.activity.gridView.hideTip(true);
			Message msg = this.activity.handler.obtainMessage(4);
			msg.arg1 = 1;
			this.activity.handler.sendMessage(msg);
		}
		
		if (this.activity.selectedButton == this.activity.allButton) {
			this.activity.gridView.hideTip(true);
			Message msg = this.activity.handler.obtainMessage(4);
			msg.arg1 = 3;
			this.activity.handler.sendMessage(msg);
		}
		
		if (this.activity.selectedButton == this.activity.allRefuseButton) {
			this.activity.gridView.hideTip(true);
			Message msg = this.activity.handler.obtainMessage(4);
			msg.arg1 = 0;
			this.activity.handler.sendMessage(msg);
		}
	}
	
}
