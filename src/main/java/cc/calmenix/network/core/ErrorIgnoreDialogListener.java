/*
 * Handles the two buttons of the bonus-error dialog. The negative button only dismisses it, while
 * the positive one submits the error text through a QuestionSubmitTask, then dismisses and leaves
 * the activity open.
 */
package cc.calmenix.network.core;

import android.app.Activity;

import cc.calmenix.android_firewall.R;
import cc.calmenix.ui.cs.QuestionSubmitTask;
import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class ErrorIgnoreDialogListener extends DialogActionListener {
	private Activity activity;

	private int error_code;

	ErrorIgnoreDialogListener(Activity activity, int error_code) {
		this.activity = activity;
		this.error_code = error_code;
	}

	@Override
	public final void onNegativeClick(ConfirmDialog dialog) {
		dialog.dismiss();
	}

	@Override
	public final void onPositiveClick(ConfirmDialog dialog) {
		// 将Error内容提交
		QuestionSubmitTask task = new QuestionSubmitTask(activity);
		task.markPending();
		// The submitted text is the cs_auto_head prefix followed by the same message getErrorText
		// produced for the dialog.
		task.execute(activity.getString(R.string.cs_auto_head) + ErrorHelper.getErrorText(activity, error_code));
		dialog.dismiss();
	}
}
