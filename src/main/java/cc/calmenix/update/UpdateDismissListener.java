/*
 * Handles the Lollipop notice: it stops the firewall and then moves on to the update dialog.
 */
package cc.calmenix.update;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class UpdateDismissListener extends DialogActionListener {
	private UpdateActivity activity;

	UpdateDismissListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAcknowledge(ConfirmDialog dialog) {
		dialog.dismiss();
		FireWallProxy.stopFirewall(activity);
		activity.showUpdateDialog();
	}
}
