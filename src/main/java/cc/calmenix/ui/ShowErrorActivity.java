/*
 * Transparent activity that shows a dialog chosen by the intent action: an error-code message with
 * ignore and post buttons, or a VPN dialog prompt. The static helpers add FLAG_ACTIVITY_NEW_TASK
 * so that a non-activity context can start it. Listeners finish the activity when the dialog
 * closes, and the post button may submit the error text through csTask.
 */
package cc.calmenix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.calmenix.android_firewall.R;
import cc.calmenix.network.core.ErrorHelper;
import cc.calmenix.ui.dialog.AlertDialogBuilder;
import cc.calmenix.ui.cs.QuestionSubmitTask;

public class ShowErrorActivity extends Activity {
	
	/**
	 * Set by ShowErrorDialogListener on submit; while it is non-null, another submit starts no new
	 * task.
	 */
	QuestionSubmitTask csTask = null;
	/**
	 * Filled in onResume from the code and read by the dialog listener to choose which text it
	 * posts.
	 */
	int errorType;
	int errorCode;
	private boolean dialogShown = false;
	
	public static void showVpnDialog(Context context) {
		Intent intent = new Intent(context, ShowErrorActivity.class);
		intent.setAction("calmenix.intent.action.vpn_dialog");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void showErrorMessage(Context context, int errorCode) {
		Intent intent = new Intent(context, ShowErrorActivity.class);
		intent.setAction("calmenix.intent.action.show_error_msg");
		intent.putExtra("code", errorCode);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.activity_transparent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again each time the activity returns to the front; this flag limits each
		// instance to one dialog.
		if (dialogShown) return;
		dialogShown = true;
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		if (TextUtils.isEmpty(action)) {
			finish();
			return;
		}
		
		if (action.equals("calmenix.intent.action.show_error_msg")) {
			// A missing extra reads as 0, which counts as no error and ends the activity.
			errorCode = intent.getIntExtra("code", 0);
			if (errorCode == 0) {
				finish();
				return;
			}
			errorType = ErrorHelper.classifyError(errorCode);
			String msg = ErrorHelper.getErrorText(this, errorCode);
			// A code with no message text ends the activity without showing a dialog.
			if (TextUtils.isEmpty(msg)) {
				finish();
				return;
			}
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(ErrorHelper.getErrorTitle(this, errorCode))
					.setMessage(msg)
					.setNegativeButton(R.string.btn_error_ignore)
					.setPositiveButton(R.string.btn_error_post)
					.setActionListener(new ShowErrorDialogListener(this))
					.setDismissListener(new ShowErrorDismissListener(this))
					.show();
		} else if (action.equals("calmenix.intent.action.vpn_dialog")) {
			// The positive button goes to VpnErrorDialogListener, which opens the VPN dialog page
			// before finishing.
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(ErrorHelper.getErrorTitle(this, errorCode))
					.setMessage(getString(R.string.guide_vpn_dialog_error))
					.setNegativeButton(R.string.btn_error_ignore)
					.setPositiveButton(R.string.guide_button_vpn_dialog)
					.setActionListener(new VpnErrorDialogListener(this))
					.setDismissListener(new VpnErrorDismissListener(this))
					.show();
		} else 
			finish();
	}
}
