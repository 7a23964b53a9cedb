/*
 * Transparent activity that tells the user a permission is missing, keyed by an integer id in the
 * intent. The static dialogShowing flag is set once the dialog is shown and cleared by
 * PermissionDialogListener on close. While it is set, any new instance finishes in onCreate, so
 * dialogs don't stack.
 */
package cc.calmenix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.calmenix.android_firewall.R;
import cc.calmenix.ui.dialog.AlertDialogBuilder;

public class ShowPermissionErrorActivity extends Activity {
	
	private int permissionId;
	/**
	 * Static so that every instance shares it, and package-private so that the close listener can
	 * reset it.
	 */
	static boolean dialogShowing = false;
	
	private boolean dialogShown = false;
	
	public static void showPermissionError(Context context, int id) {
		Intent intent = new Intent(context, ShowPermissionErrorActivity.class);
		intent.setAction("calmenix.intent.action.perm_denied");
		intent.putExtra("id", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (dialogShowing) {
			finish();
		} else {
	    	setContentView(R.layout.activity_transparent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stops onResume from building the dialog again when the activity comes back to the front.
		if (dialogShown) return;
		dialogShown = true;
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		if (TextUtils.isEmpty(action)) {
			finish();
			return;
		}
		
		if (action.equals("calmenix.intent.action.perm_denied")) {
			permissionId = intent.getIntExtra("id", 0);
			String msg = "";
			// Only id 1 has a message; any other id, including a missing extra read as 0, leaves
			// msg empty and ends the activity.
			switch (permissionId) {
			case 1:
				msg = getString(R.string.perm_missing_internet);
				break;
			default:
				break;
			}
			if (TextUtils.isEmpty(msg)) {
				finish();
				return;
			}
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			// The only action is the close button, whose listener resets dialogShowing.
			builder.setTitle(getString(R.string.perm_missing_title))
					.setMessage(msg)
					.setNegativeButton(R.string.btn_text_close)
					.setActionListener(new PermissionDialogListener(this))
					.show();
			dialogShowing = true;
		} else 
			finish();
	}
}
