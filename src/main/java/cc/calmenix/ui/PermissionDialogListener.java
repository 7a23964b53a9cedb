/*
 * Close handler for the permission dialog that clears the static flag blocking further
 * ShowPermissionErrorActivity instances, dismisses the dialog and finishes the activity.
 */
package cc.calmenix.ui;

import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class PermissionDialogListener extends DialogActionListener {
	private ShowPermissionErrorActivity activity;
	
	PermissionDialogListener(ShowPermissionErrorActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onDialogClosed(ConfirmDialog dialog) {
		ShowPermissionErrorActivity.dialogShowing = false;
		dialog.dismiss();
		activity.finish();
	}
}
