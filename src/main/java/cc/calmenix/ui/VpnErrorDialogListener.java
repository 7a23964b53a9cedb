/*
 * Button handler for the VPN error dialog: ignore closes, and the positive button opens the VPN
 * dialog page through AppUtils. Both clear the dismiss listener before dismissing, then finish the
 * activity themselves.
 */
package cc.calmenix.ui;

import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;
import cc.calmenix.util.AppUtils;

final class VpnErrorDialogListener extends DialogActionListener {
	private ShowErrorActivity activity;
	
	VpnErrorDialogListener(ShowErrorActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onDialogClosed(ConfirmDialog dialog) {
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		activity.finish();
	}
	
	@Override
	public final void onDialogSubmit(ConfirmDialog dialog) {
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		AppUtils.openVpnDialogPage(activity);
		activity.finish();
	}
}
