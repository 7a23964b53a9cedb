package cc.calmenix.network.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cc.calmenix.executor.TaskManager;
import cc.calmenix.network.action.ActionRegistry;
import cc.calmenix.network.misc.CrashLogUploader;
import cc.calmenix.promotion.PromotionSyncTask;
import cc.calmenix.share.ShareSyncTask;
import cc.calmenix.sync.PushAppTask;
import cc.calmenix.util.AccountGenerator;

/**
 * Background host service. Every intent it is started with is handed to the ActionRegistry, which
 * runs the handler registered for the intent's action. Each start with the daemon action (start(),
 * the boot receiver, and AccountGenerator once the device is registered) starts the background
 * syncs of a registered device (each checks itself whether it is due). When it is created it
 * uploads crash logs left by earlier runs.
 */
public class BackgroundDaemon extends Service {

	static final String DAEMON_ACTION = "cc.calmenix.action.daemon";

	public static void start(Context context) {
		Intent intent = new Intent(context, BackgroundDaemon.class);
		intent.setAction(DAEMON_ACTION);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final Context context = getApplicationContext();
		TaskManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				new CrashLogUploader(context).uploadPendingLogs();
			}
		});
	}

	/** The syncs refuse an unregistered device (the share sync then waits 20 minutes): none start before. */
	private void startSyncs() {
		Context context = getApplicationContext();
		if (!AccountGenerator.getInstance(context).isRegistered()) {
			return;
		}
		TaskManager.getInstance().executeTask(new PromotionSyncTask(context));
		TaskManager.getInstance().executeTask(new ShareSyncTask(context));
		// its follow-up then asks the policy of the pushed apps (NetPiSyncTask) and reports (NetPcReporter)
		new PushAppTask(context).execute();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && DAEMON_ACTION.equals(intent.getAction())) {
			startSyncs();
		}
		// A restart by the system delivers a null intent, which the registry rejects.
		if (intent != null && intent.getAction() != null && intent.getAction().length() > 0) {
			ActionRegistry.getInstance().dispatch(this, intent);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
