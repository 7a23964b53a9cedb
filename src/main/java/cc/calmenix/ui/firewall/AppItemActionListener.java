/*
 * Handles the two actions offered on a row of the installed-apps list. Action 0 launches the app
 * at that row. Action 1 opens a policy dialog or the system uninstall screen, depending on the
 * app's status. The row position indexes the items list that MainContentView passes in, and the
 * same position is mapped to a visible child of appListView to anchor a failure toast.
 */
package cc.calmenix.ui.firewall;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.custom_control.ScrollChangedListener;
import cc.calmenix.custom_control.ToastHelper;

import java.util.List;

final class AppItemActionListener implements ScrollChangedListener {
	private MainContentView contentView;
	private List items;
	
	AppItemActionListener(MainContentView contentView, List items) {
		this.contentView = contentView;
		this.items = items;
	}
	
	@Override
	public final void onScrollChanged(int position, int id) {
		InstalledAppInfo app = (InstalledAppInfo) items.get(position);
		switch(id) {
		case 0: {
			Intent intent = this.contentView.getContext().getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if(intent == null) {
				// getChildAt counts only visible rows, so the list position is shifted by the
				// first visible one; for example, position 12 with row 10 at the top gives child
				// 2.
				int position0 = position - this.contentView.appListView.getFirstVisiblePosition();
				View view0 = this.contentView.appListView.getChildAt(position0);
				View cmdOpen = view0.findViewById(R.id.swipe_view_cmd_I);
				ToastHelper.makeAnchoredToast(this.contentView.getContext(), R.string.open_app_failed, Toast.LENGTH_LONG, cmdOpen, 2).show();
			} else {
				this.contentView.getContext().startActivity(intent);
			}
			break;
		}
		case 1: {
			int status = app.getStatus();
			// Bit 2 is tested before the exact value 1, so status 3 opens the dialog with mode 1,
			// status 1 opens it with mode 0, and any other status, such as 0, falls through to
			// uninstall.
			if((status & 2) != 0) {
				MainContentView.showPolicyDialog(this.contentView, app, 1);
			} else if(status == 1) {
				MainContentView.showPolicyDialog(this.contentView, app, 0);
			} else {
				Uri packageURI = Uri.fromParts("package", ((InstalledAppInfo) this.items.get(position)).getPackageName(), null);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				this.contentView.getContext().startActivity(uninstallIntent);
			}
			break;
		}
		}
	}
}
