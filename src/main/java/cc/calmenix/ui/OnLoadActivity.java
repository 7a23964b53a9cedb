/*
 * Launch step that runs startup work (crash handler, native library, app manager, background
 * daemon) and then routes. When AppPrefs.isLaunchV7 holds, a notification action picks the
 * acceleration square, the purchase flow or the plain square; otherwise the guide opens. It
 * finishes itself in every case.
 */
package cc.calmenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.CrashHandler;
import cc.calmenix.ui.guide.GuideActivity;
import cc.calmenix.ui.purchase.PurchaseFlowActivity;

import com.google.android.gms.internal.CalmenixHelper;

public class OnLoadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CrashHandler.install(this);
		
		FireWallProxy.loadNativeLibrary();
		AppManager.getInstance(this);
		BackgroundDaemon.start(this);
		
		AppPrefs.clearLaunchFlags(this);
		if (AppPrefs.isLaunchV7(this)) {
	
			Intent intent = getIntent();
			// Stays empty without an intent; a null action also reaches the plain square, because
			// equals is called on the constants.
			String action = "";
			if (intent != null)
				action = intent.getAction();
			
			if ("calmenix.intent.action.VpnDialogNotify".equals(action)) {
				CalmenixHelper.onVpnReminderOpened(this);
				SquareActivity.startAccelerationSquare(this);
			} else if ("calmenix.intent.action.FlowNotify".equals(action)) {
				CalmenixHelper.onFlowEnough(this);
				PurchaseFlowActivity.startFlow(this);
			} else {
				SquareActivity.startSquare(this);
			}
		} else {
			startActivity(new Intent(this, GuideActivity.class));
		}
	
		finish();
	}
}
