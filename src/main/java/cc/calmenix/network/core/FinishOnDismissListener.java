/*
 * Finishes the stored activity whenever the dialog it is attached to is dismissed, including
 * dismissals that are not from its buttons.
 */
package cc.calmenix.network.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 窗口消失的同时, 关闭activity
 */
final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

	private Activity activity;

	FinishOnDismissListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
	
}
