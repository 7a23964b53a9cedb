package cc.calmenix.sync;

import android.content.Context;

import cc.calmenix.executor.UniqueTask;

/**
 * Runs after the pending apps were pushed: fetches the per-uid policy the server now has for them,
 * then reports the pending usage entries. Each step checks its own conditions (registration,
 * Wi-Fi, interval).
 */
public final class PushAppFollowUpTask implements UniqueTask, Runnable {
    private Context appContext;

    public PushAppFollowUpTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public final String getKey() {
        return "push-app-follow-up";
    }

    @Override
    public final void run() {
        new NetPiSyncTask(appContext).run();
        new NetPcReporter(appContext).run();
    }
}
