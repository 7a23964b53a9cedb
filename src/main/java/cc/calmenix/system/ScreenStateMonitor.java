/*
 * Keeps a single process-wide monitor that tracks whether the screen is on and registers
 * ScreenReceiver for screen on, screen off and user-present broadcasts. init creates it once;
 * release unregisters the receiver and clears the instance so that a later init can register
 * again. The static screenOn flag, guarded by screenLock, is seeded from PowerManager and then
 * kept current by the receiver. isScreenUnlocked combines that flag with the keyguard state.
 */
package cc.calmenix.system;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import cc.calmenix.util.DebugLog;

public class ScreenStateMonitor {
	private ScreenReceiver receiver;
	Context appContext;
	static final Object screenLock = new Object(); 
	static boolean screenOn=false;
	private static ScreenStateMonitor instance=null;

	private ScreenStateMonitor(Context ctx){
    	// Holding the application context lets the registration outlive whatever component passed
    	// ctx.
    	this.appContext = ctx.getApplicationContext();

    	receiver = new ScreenReceiver(this);
    	// Seeds screenOn before registering, so the flag holds the real state even before the
    	// first broadcast arrives.
    	initScreenState();
    	
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		
		appContext.registerReceiver(receiver, filter);
    }
	
	/**
	 * Unregisters with the same context the receiver was registered on. Calling it when no
	 * instance exists does nothing.
	 */
	public static synchronized void release(){
		if(instance!=null){
			ScreenStateMonitor monitor = instance;
			monitor.appContext.unregisterReceiver(monitor.receiver);
			monitor.receiver = null;
			instance = null;
		}
	}
	
    public static synchronized void init(Context ctx) {
        if (instance == null) {
            instance = new ScreenStateMonitor(ctx);
        }
    }	
    
    /**
     * Needs init() to have run whenever screenOn is true, because it then reads the instance's
     * context. It returns true only when the screen is on and the keyguard is not restricting
     * input. A null KeyguardManager logs a warning and returns false.
     */
    public static Boolean isScreenUnlocked(){
		synchronized (ScreenStateMonitor.screenLock) {
			if(screenOn){
				KeyguardManager kmg = (KeyguardManager)instance.appContext.getSystemService(Context.KEYGUARD_SERVICE);
				if (kmg==null){
					DebugLog.logWarn();
					return false;
				}
				return !kmg.inKeyguardRestrictedInputMode();
			} else {
				return false;
			}
		}
    }
    
	private void initScreenState(){
		PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		synchronized (screenLock) {
			screenOn = pm.isScreenOn();
		}
		new StringBuilder("Initial:").append(screenOn);
		DebugLog.logDebug();
	}
}
