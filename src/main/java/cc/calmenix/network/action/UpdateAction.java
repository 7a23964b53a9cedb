/*
 * Limits update checks to one per 30 minutes unless the intent names a version, and opens the
 * update screen when a finished check asks for it. The registered instance keeps the last check
 * time, the running checker and the application context across calls. `handle` starts a checker
 * with itself as listener. `onResult` clears the checker and shows the stored update info.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.update.UpdateActivity;
import cc.calmenix.update.UpdateChecker;
import cc.calmenix.update.UpdateListener;
import cc.calmenix.update.UpdateStore;
import cc.calmenix.util.DebugLog;

/**
 * used to trigger an update check, at most once per interval
 * unless a version is given
 */
public final class UpdateAction extends BaseAction implements UpdateListener {

    private static final long UPDATE_INTERVAL_MS = 30 * 60 * 1000; //30 minutes

    private long lastCheckTime = 0;
    private UpdateChecker updateTask = null;
    private String versionName = null;
    private Context appContext = null;

    public UpdateAction() {
        actionName = "calmenix.intent.action.update";
    }

    public static void sendUpdate(Context context, String versionName) {
        UpdateAction mode = new UpdateAction();
        new StringBuilder("#2096 send action:").append(mode.actionName);
        DebugLog.debug();
        Intent intent = new Intent(context, BackgroundDaemon.class);
        intent.setAction(mode.actionName);
        if (!TextUtils.isEmpty(versionName)) {
            intent.putExtra("version", versionName);
        }
        context.startService(intent);
    }

    @Override
    public final int handle(final Context context, final Intent intent) {
        new StringBuilder("#2096 handle action:").append(actionName);
        DebugLog.debug();
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        try {
            // Overwritten on every call, so an intent without the extra leaves the field null or
            // empty and does not force a check.
            versionName = intent.getStringExtra("version");
        } catch (NullPointerException e) {// do nothing
        }
        if (!TextUtils.isEmpty(versionName)) {
            // a given version forces a new check
            lastCheckTime = 0;
        }
        final long currentTime = System.currentTimeMillis();
        // Example: last check at 1,000,000 ms and a call at 2,000,000 ms gives 1,000,000, below
        // 1,800,000, so nothing starts. A call at 2,800,000 starts a check. The time is updated
        // even while a checker is still running, which restarts the wait without starting a second
        // checker.
        if (lastCheckTime == 0 || currentTime - lastCheckTime >= UPDATE_INTERVAL_MS) {
            lastCheckTime = currentTime;
            if (updateTask == null) {
                updateTask = new UpdateChecker(appContext);
                updateTask.setListener(this);
                updateTask.execute();
            }
        }
        return 2;
    }

    @Override
    public final void onResult(Boolean isShowUI) {
        // Clearing the reference lets the next allowed `handle` call create a new checker.
        updateTask = null;
        if (isShowUI) {
            final String info = UpdateStore.loadUpdateInfo(appContext).toJsonString();
            if (!TextUtils.isEmpty(info)) {
                UpdateActivity.start(appContext, info);
            }
        }
    }
}
