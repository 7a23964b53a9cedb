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
import cc.calmenix.sync.NetPcReporter;
import cc.calmenix.sync.NetPiSyncTask;
import cc.calmenix.sync.PushAppTask;

/**
 * Background host service. Every intent it is started with is handed to the ActionRegistry, which
 * runs the handler registered for the intent's action. When it is created it starts the background
 * syncs (each checks itself whether it is due) and uploads crash logs left by earlier runs.
 */
public class BackgroundDaemon extends Service {

	public static void start(Context context) {
		Intent intent = new Intent(context, BackgroundDaemon.class);
		intent.setAction("cc.calmenix.action.daemon");
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final Context context = getApplicationContext();
		TaskManager.getInstance().executeTask(new NetPiSyncTask(context));
		TaskManager.getInstance().executeTask(new NetPcReporter(context));
		TaskManager.getInstance().executeTask(new PromotionSyncTask(context));
		TaskManager.getInstance().executeTask(new ShareSyncTask(context));
		new PushAppTask(context).execute();
		TaskManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				new CrashLogUploader(context).uploadPendingLogs();
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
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
