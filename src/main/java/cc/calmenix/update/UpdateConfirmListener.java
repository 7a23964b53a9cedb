/*
 * Handles the update button: it opens the update URL in a browser and then always finishes the
 * activity, showing a toast if the browser could not be started.
 */
package cc.calmenix.update;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class UpdateConfirmListener extends DialogActionListener {
	private UpdateActivity activity;

	UpdateConfirmListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirm(ConfirmDialog dialog) {
		// Cleared before dismissing so that onPause does not cancel a dialog that is already
		// closing.
		activity.dialog = null;
		dialog.dismiss();
		try {
			String url = activity.updateInfo.getUrl();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			activity.startActivity(browserIntent);
		} catch (Exception e) {
			ToastHelper.makeToast(activity, R.string.no_default_browser,
					Toast.LENGTH_LONG).show();
		}
		activity.finish();
	}
}
