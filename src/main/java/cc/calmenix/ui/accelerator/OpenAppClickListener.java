/*
 * When tapped, starts the app's launch intent. If the package manager returns no launch intent, as
 * it does for a package with no launcher activity, the listener instead shows open_app_failed as a
 * long toast anchored to the button.
 */
package cc.calmenix.ui.accelerator;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.custom_control.ToastHelper;

final class OpenAppClickListener implements View.OnClickListener {

	private InstalledAppInfo info;
	private AccAppListAdapter adapter;
	private Button button;
	
	OpenAppClickListener(AccAppListAdapter adapter, InstalledAppInfo info, Button button) {
		this.adapter = adapter;
		this.info = info;
		this.button = button;
	}
	
	@Override
	public final void onClick(View v) {
		// getLaunchIntentForPackage returns null when the package has no launcher entry.
		Intent intent = adapter.activity.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
		
		if (intent != null)
			adapter.activity.startActivity(intent);
		else
			ToastHelper.makeAnchoredToast(
        			adapter.activity, 
        			R.string.open_app_failed, 
        			Toast.LENGTH_LONG, 
        			button, 
        			1).show();
	}

}
