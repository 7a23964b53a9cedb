package cc.calmenix.network.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cc.calmenix.network.action.ActionRegistry;

/**
 * Background host service. Every intent it is started with is handed to the ActionRegistry, which
 * runs the handler registered for the intent's action.
 */
public class BackgroundDaemon extends Service {

	public static void start(Context context) {
		Intent intent = new Intent(context, BackgroundDaemon.class);
		intent.setAction("cc.calmenix.action.daemon");
		context.startService(intent);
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
