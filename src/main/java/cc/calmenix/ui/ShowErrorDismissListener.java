/*
 * Finishes the error activity when its dialog is dismissed without this listener being cleared
 * first, which the button handlers do.
 */
package cc.calmenix.ui;

import android.content.DialogInterface;

final class ShowErrorDismissListener implements DialogInterface.OnDismissListener {
	private ShowErrorActivity activity;

	ShowErrorDismissListener(ShowErrorActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
