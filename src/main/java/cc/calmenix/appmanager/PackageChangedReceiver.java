package cc.calmenix.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.calmenix.system.AppPrefs;

/**
 * Forwards locale changes and package installs/removals to the OnPackageChangeTask service.
 */
public class PackageChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			OnPackageChangeTask.sendLocaleChange(context, AppPrefs.getLanguage(context));
			return;
		}
		Uri data = intent.getData();
		String pkg = data == null ? null : data.getSchemeSpecificPart();
		if (pkg == null)
			return;
		// An update sends REMOVED then ADDED with EXTRA_REPLACING: the package stays.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
			OnPackageChangeTask.sendPackageInstalled(context, pkg);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
			OnPackageChangeTask.sendPackageRemoved(context, pkg);
		}
	}
}
