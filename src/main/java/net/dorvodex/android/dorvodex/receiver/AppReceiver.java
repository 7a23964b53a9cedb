package net.dorvodex.android.dorvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn;
import net.dorvodex.android.dorvodex.receiver.domain.usecase.ReportAppChanged;
import net.dorvodex.android.dorvodex.service.Connector;

/**
 * receive: on app uninstall and change
 */

public class AppReceiver extends BroadcastReceiver {

    private final ReceiverPresenter mPresenter = new ReceiverPresenter(
            UseCaseHandler.getInstance(),
            new ReportAppChanged(),
            new BootStartVpn()
    );

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction(); //remember action may null
        // A broadcast without an action has nothing to dispatch on, so it is dropped before the
        // data URI is read.
        if (intentAction == null) {
            return;
        }

        // Package broadcasts carry a "package:" URI, so the scheme-specific part is the bare
        // package name, e.g. "package:com.example.app" gives "com.example.app".
        // ACTION_UID_REMOVED carries no data URI, so it is reported with an empty package name.
        String packageName = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
        switch (intentAction) {
            // ACTION_PACKAGE_ADDED has no break, so after registering the new uid it falls through
            // and is also reported like the other change actions.
            case Intent.ACTION_PACKAGE_ADDED:
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    try {
                        // If the package is already gone by lookup time, NameNotFoundException is
                        // swallowed and no uid is added, but the change is still reported below.
                        ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        if (ai != null) {
                            Connector.getInstance(context).vpnAddUid(ai.uid);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            case Intent.ACTION_PACKAGE_CHANGED:
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_RESTARTED:
            case Intent.ACTION_UID_REMOVED:
                mPresenter.reportAppChanged(context, packageName, intentAction);
                break;
            default:
                break;
        }
    }
}
