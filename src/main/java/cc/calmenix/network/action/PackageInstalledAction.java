/*
 * Forwards a package name from the sender, through the background service, to the app manager's
 * added-app notification.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.util.DebugLog;

/**
 * used to pass a newly installed package to the app manager
 */
public final class PackageInstalledAction extends BaseAction {

    public PackageInstalledAction() {
        actionName = "calmenix.intent.action.package_installed";
    }

    /**
     * The name goes into the intent as given, even null or empty. Filtering happens only in
     * `handle`.
     */
    public static void sendPackageInstalled(Context context, String packageID) {
        PackageInstalledAction mode = new PackageInstalledAction();
        new StringBuilder("#2096 send action:").append(mode.actionName).append(", pid:").append(packageID);
        DebugLog.debug();
        Intent intent = new Intent(context, BackgroundDaemon.class);
        intent.setAction(mode.actionName);
        intent.putExtra("packageID", packageID);
        context.startService(intent);
    }

    @Override
    public final int handle(final Context context, final Intent intent) {
        final String packageID = intent.getStringExtra("packageID");
        new StringBuilder("#2096 handle action:").append(actionName).append(", pid:").append(packageID);
        DebugLog.debug();
        // A missing or empty extra returns 2 without calling the app manager, so it is never
        // notified of a blank package.
        if (TextUtils.isEmpty(packageID)) {
            DebugLog.debug();
            return 2;
        }
        AppManager.getInstance(context).notifyAppAdded(packageID);
        return 2;
    }
}
