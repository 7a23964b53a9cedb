package cc.calmenix.ui;

import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;
import cc.calmenix.util.AppUtils;

final class VpnPrepareDialogListener extends DialogActionListener {
	private VpnPrepareExceptionActivity activity;
	
	VpnPrepareDialogListener(VpnPrepareExceptionActivity activity) {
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
		// Opens the VPN dialog page and then closes the host activity.
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		AppUtils.openVpnDialogPage(activity);
		activity.finish();
	}
}
