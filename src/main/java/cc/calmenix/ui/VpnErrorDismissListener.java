/*
 * Finishes the error activity when the VPN dialog is dismissed without the button handlers first
 * clearing this listener.
 */
package cc.calmenix.ui;

import android.content.DialogInterface;

final class VpnErrorDismissListener implements DialogInterface.OnDismissListener {
	private ShowErrorActivity activity;

	VpnErrorDismissListener(ShowErrorActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
