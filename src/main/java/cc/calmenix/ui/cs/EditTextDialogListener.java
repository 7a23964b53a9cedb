/*
 * Handles the dialog button by closing the dialog and copying the typed text into the activity's
 * query field in black, but only when its trimmed length reaches MIN_QUERY_LENGTH.
 */
package cc.calmenix.ui.cs;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditTextDialogListener implements DialogInterface.OnClickListener {
	private FAQCSActivity activity;
	private EditText input;
	
	EditTextDialogListener(FAQCSActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		String content = input.getText().toString();
		if (content.trim().length() >= FAQCSActivity.MIN_QUERY_LENGTH) {
			activity.queryInput.setText(content);
			activity.queryInput.setTextColor(activity.blackColor);
		}
		// The query is posted whether or not the text was taken.
		FAQCSActivity.postQuery(activity);
	}

}
