/*
 * Shows a pending software update to the user. start opens this screen in a new task only when a
 * stored update record exists, passing the given JSON, and onCreate parses that JSON into
 * updateInfo. Each onResume builds a dialog. On Lollipop or later an acknowledge dialog comes
 * first, and its UpdateDismissListener stops the firewall before calling showUpdateDialog; on
 * older versions showUpdateDialog runs at once. The dialog field is shared with the listeners, and
 * onPause cancels and clears it so the next onResume builds a fresh one.
 */
package cc.calmenix.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.calmenix.android_firewall.R;
import cc.calmenix.ui.dialog.AlertDialogBuilder;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.RootChecker;

import org.json.JSONException;

public class UpdateActivity extends Activity {
	UpdateInfo updateInfo = null;
	AlertDialog dialog = null;

	/**
	 * Finishes without showing anything when the JSON failed to parse or the description is empty.
	 * The dialog is not cancelable, so the confirm button is the only way out of it.
	 */
	final void showUpdateDialog() {
		if (updateInfo == null) {
			finish();
		} else {
			String description = updateInfo.getDescription();
			if (TextUtils.isEmpty(description)) {
				finish();
			} else {
				dialog = new AlertDialogBuilder(this)
						.setTitle(getString(R.string.soft_update))
						.setMessage(description)
						.setConfirmButton(R.string.do_update)
						.setCancelable(false)
						.setListener(new UpdateConfirmListener(this))
						.show();
			}
		}
	}

	public static void start(Context context, String json) {
		UpdateInfo updateInfo = UpdateStore.loadUpdateInfo(context);
		if (updateInfo != null) {
			Intent i = new Intent(context, UpdateActivity.class);
			i.putExtra("json", json);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update);
		try {
			// A missing extra or malformed or incomplete JSON throws here. updateInfo then stays
			// null, so showUpdateDialog also finishes.
			updateInfo = new UpdateInfo(getIntent().getStringExtra("json"));
		} catch (JSONException e) {
			DebugLog.logFailure();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		DebugLog.trace();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		DebugLog.trace();
		super.onPause();
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	@Override
	protected void onResume() {
		DebugLog.trace();
		super.onResume();
		if (RootChecker.isLollipopOrLater()) {
			dialog = new AlertDialogBuilder(this)
					.setTitle(getString(R.string.soft_update))
					.setMessage(getString(R.string.update_lollipop))
					.setAcknowledgeButton(R.string.btn_text_known)
					.setListener(new UpdateDismissListener(this))
					.show();
		} else {
			showUpdateDialog();
		}
	}
}
