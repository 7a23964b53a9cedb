/*
 * Handles the screen broadcasts that ScreenStateMonitor registers. It updates the shared static
 * screenOn flag under screenLock and asks ConnectionMonitor to schedule a reconnect or a
 * screen-lock disconnect. Turning the screen on reconnects only when the keyguard is not showing.
 * Otherwise the reconnect waits for USER_PRESENT, which is sent after unlock.
 */
package cc.calmenix.system;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import cc.calmenix.network.accelerator.ConnectionMonitor;
import cc.calmenix.util.DebugLog;

final class ScreenReceiver extends BroadcastReceiver {
	private ScreenStateMonitor monitor;
	
	ScreenReceiver(ScreenStateMonitor m){
		monitor = m;
	}
	@Override
	public final void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if (action == null) 
			return;
		// Uses the monitor's application context for system services rather than the broadcast
		// context ctx.
		KeyguardManager km = 
			(KeyguardManager) this.monitor.appContext.getSystemService(Context.KEYGUARD_SERVICE);
		new StringBuilder("[screen-test]action:").append(action)
				.append(", Screen Locked:").append(km.inKeyguardRestrictedInputMode())
				.append(",Screen On:").append(
				((PowerManager)this.monitor.appContext.getSystemService(Context.POWER_SERVICE)).isScreenOn());
		DebugLog.logInfo();
		
		// The flag is written under the same lock that isScreenUnlocked reads it with, so a reader
		// never sees a change made halfway.
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			synchronized (ScreenStateMonitor.screenLock) {
				ScreenStateMonitor.screenOn = Boolean.TRUE;
			}
			// Skipping the reconnect while the keyguard shows avoids reconnecting before unlock;
			// the USER_PRESENT branch covers that case.
			if(!km.inKeyguardRestrictedInputMode()){
				ConnectionMonitor.getInstance(ctx).scheduleReconnect();
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        	synchronized (ScreenStateMonitor.screenLock) {
        		ScreenStateMonitor.screenOn = Boolean.FALSE;
			}
			ConnectionMonitor.getInstance(ctx).scheduleScreenLockDisconnect();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			ConnectionMonitor.getInstance(ctx).scheduleReconnect();
		}
	}
}
