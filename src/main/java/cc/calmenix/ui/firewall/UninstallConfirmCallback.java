/*
 * Confirm-dialog callback that applies a stored policy mode to one app. Both buttons clear the
 * dismiss listener before dismissing. Confirm then sets the app's policy through AppManager and
 * notifies the list adapter so the rows redraw.
 */
package cc.calmenix.ui.firewall;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class UninstallConfirmCallback extends DialogActionListener {
	private InstalledAppInfo info;
	private int mode;
	private MainContentView contentView;

	UninstallConfirmCallback(MainContentView paramaContentView, InstalledAppInfo paramInstalledAppInfo, int mode) {
		this.contentView = paramaContentView;
		this.info = paramInstalledAppInfo;
		this.mode = mode;
	}
	
	@Override
	public final void onCancel(ConfirmDialog dialog) {
		// Clearing the listener first keeps any dismiss handler from running for this dismiss.
		dialog.setOnDismissListener(null);
		dialog.dismiss();
	}
	
	@Override
	public final void onConfirm(ConfirmDialog dialog) {
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		AppManager.getInstance(this.contentView.getContext()).setAppPolicy(this.info, mode);
		this.contentView.listAdapter.notifyDataSetChanged();
	}
	
}
