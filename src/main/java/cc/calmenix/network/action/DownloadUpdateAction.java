/*
 * Opens the update screen with update info read from the database, triggered by an extra-free
 * intent sent through the background service. The handler reads the stored record and converts it
 * to JSON for the screen.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.update.UpdateActivity;
import cc.calmenix.update.UpdateInfo;
import cc.calmenix.util.DebugLog;

/**
 * used to launch the update view with the stored update info
 */
public final class DownloadUpdateAction extends BaseAction {

    public DownloadUpdateAction() {
        actionName = "calmenix.intent.action.downloadUpdate";
    }

    public static void sendDownloadUpdate(Context context) {
        DownloadUpdateAction mode = new DownloadUpdateAction();
        new StringBuilder("#2096 send action:").append(mode.actionName);
        DebugLog.debug();
        Intent intent = new Intent(context, BackgroundDaemon.class);
        intent.setAction(mode.actionName);
        context.startService(intent);
    }

    @Override
    public final int handle(Context context, Intent intent) {
        new StringBuilder("#2096 handle action:").append(actionName);
        DebugLog.debug();
        final UpdateInfo info = DaoManager.getInstance(context).getUpdateDao().getUpdateInfo();
        // A null record means no update info is stored, so no screen starts. The result is 2
        // either way.
        if (info != null) {
            UpdateActivity.start(context, info.toJsonString());
        }
        return 2;
    }
}
