/*
 * Reloads installed apps off the main thread for MainContentView. doInBackground refreshes
 * AppManager, optionally switches the sort order, and builds the list; onPostExecute hands that
 * list to showApps on the main thread.
 */
package cc.calmenix.ui.firewall;

import android.os.AsyncTask;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.util.DebugLog;

import java.util.List;

final class LoadAppsTask extends AsyncTask<Boolean, double[], List<InstalledAppInfo>> {
	private MainContentView contentView;
	LoadAppsTask(MainContentView contentView) {
		this.contentView = contentView;
	}

	LoadAppsTask(MainContentView contentView, byte unused) {
		this(contentView);
	}
	
	@Override
	protected final List<InstalledAppInfo> doInBackground(Boolean... param) {
		AppManager.getInstance(this.contentView.getContext()).refresh();
		// param[0] must be given: a missing argument throws, and a null Boolean throws on
		// unboxing.
		if(param[0]) {
			MainContentView.switchOrder(this.contentView);
		}
		return MainContentView.buildAppList(this.contentView);
	}
	
	@Override
	public final void onPostExecute(List<InstalledAppInfo> installedApps) {
		// Once the host is finishing, the loaded list is dropped with a warning instead of
		// touching views.
		if(this.contentView.host.isFinishing()) {
			DebugLog.warn();
			return;
		}
		MainContentView.showApps(this.contentView, installedApps);
	}
	
}
