/*
 * Handles the pay-error dialog's buttons, and both paths end by dismissing the dialog and
 * finishing the activity. The positive path first submits the cs_auto_head prefix plus the error
 * text through a QuestionSubmitTask.
 */
package cc.calmenix.network.core;

import android.app.Activity;

import cc.calmenix.android_firewall.R;
import cc.calmenix.ui.cs.QuestionSubmitTask;
import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class ErrorPostDialogListener extends DialogActionListener {
	private Activity activity;
	
	private int error_code;
	
	ErrorPostDialogListener(Activity activity, int error_code) {
		this.activity = activity;
		this.error_code = error_code;
	}

	@Override
	public final void onNegativeClick(ConfirmDialog dialog) {
		// The dismiss listener is cleared before dismissing, so FinishOnDismissListener does not
		// call finish again on top of the explicit finish below.
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		activity.finish();
	}

	@Override
	public final void onPositiveClick(ConfirmDialog dialog) {
		// 将Error内容提交
		QuestionSubmitTask task = new QuestionSubmitTask(activity);
		task.markPending();
		task.execute(activity.getString(R.string.cs_auto_head) + ErrorHelper.getErrorText(activity, error_code));
		// 关闭该Activity
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		activity.finish();
	}
}
