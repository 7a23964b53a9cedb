/*
 * Transparent activity that shows the VPN-prepare dialog, with close and join-plan buttons, when
 * started with the vpn_prepare action. Any other or missing action finishes it. If the static
 * prepareDialogShown flag is set when an instance is created, it finishes at once.
 * VpnPrepareDialogListener handles the buttons.
 */
package cc.calmenix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.calmenix.android_firewall.R;
import cc.calmenix.ui.dialog.AlertDialogBuilder;
import cc.calmenix.util.DebugLog;

public class VpnPrepareExceptionActivity extends Activity {
	
	static boolean prepareDialogShown = false;
	
	private boolean dialogShown = false;
	
	public static void showVpnPrepare(Context context) {
		Intent intent = new Intent(context, VpnPrepareExceptionActivity.class);
		intent.setAction("calmenix.intent.action.vpn_prepare");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (prepareDialogShown) {
			finish();
		} else {
	    	setContentView(R.layout.activity_transparent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		// A null intent is logged and the activity ends instead of reading an action from it.
		if (intent == null) {
			DebugLog.logMissingIntent();
			finish();
			return;
		}
		
		String action = intent.getAction();
		
		if (TextUtils.isEmpty(action)) {
			finish();
			return;
		}
		
		if (action.equals("calmenix.intent.action.vpn_prepare")) {
			// Checked only inside this branch, so later resumes of the same instance skip the
			// dialog, while unknown actions still finish.
			if (dialogShown) return;
			dialogShown = true;
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(R.string.vpn_prepare_title)
					.setMessage(R.string.vpn_prepare_content)
					.setNegativeButton(R.string.btn_text_close)
					.setPositiveButton(R.string.btn_join_improve_plan)
					.setActionListener(new VpnPrepareDialogListener(this))
					.show();
		} else 
			finish();
	}
}
