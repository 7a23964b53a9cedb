/*
 * Button handler for the error-code dialog: ignore just closes, while post builds a support
 * message and submits it at most once per activity through QuestionSubmitTask before finishing.
 */
package cc.calmenix.ui;

import cc.calmenix.android_firewall.R;
import cc.calmenix.network.core.ErrorHelper;
import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;
import cc.calmenix.ui.cs.QuestionSubmitTask;

final class ShowErrorDialogListener extends DialogActionListener {
	private ShowErrorActivity activity;
	
	ShowErrorDialogListener(ShowErrorActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onDialogClosed(ConfirmDialog dialog) {
		// Removing the dismiss listener first means dismiss() runs no dismiss callback, so only
		// the line below finishes the activity.
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		activity.finish();
	}
	
	@Override
	public final void onDialogSubmit(ConfirmDialog dialog) {
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		if (activity.csTask == null) {
			String contents;
			// Error types carrying the quaternary flag post the coverage message instead of the
			// shown error text; the cs_auto_head string is prepended with no separator.
			if (ErrorHelper.isQuaternaryFlag(activity.errorType))
				contents = ErrorHelper.getCoveragePostMessage(activity, activity.errorCode);
			else
				contents = ErrorHelper.getErrorText(activity, activity.errorCode);
			String head = activity.getString(R.string.cs_auto_head);
			activity.csTask = new QuestionSubmitTask(activity);
			activity.csTask.markPending();
			activity.csTask.execute(head + contents);
		}
		activity.finish();
	}
}
