/*
 * On each broadcast it receives, refreshes the stored start and alive times, initializes
 * AppManager and starts the BackgroundDaemon service. Only then, and only if boot start is enabled
 * in AppPrefs and the action is ACTION_BOOT_COMPLETED, it opens ServiceActivity in a new task with
 * start type 1. The daemon is started even when boot start is disabled.
 */
package cc.calmenix.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.network.core.ServiceActivity;
import cc.calmenix.util.DebugLog;

/**
 * 开机启动类
 * 
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
        DebugLog.trace();
        
        if (AppPrefs.getStartTime(context).length() > 0)
        	AppPrefs.getAliveTime(context);

        AppPrefs.setStartTime(context);
        AppPrefs.setAliveTime(context);

        //初始化应用管理模块
		AppManager.getInstance(context);
        
		//启动后台进程
		Intent intentdaemon = new Intent(context, BackgroundDaemon.class);
		intentdaemon.setAction("cc.calmenix.action.daemon");
        intentdaemon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intentdaemon);
		
		//是否已开通开机启动
		if (!AppPrefs.isOnBoot(context)) {
			DebugLog.debug();
			return;
		}
				
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent serviceintent = new Intent(context, ServiceActivity.class);
            
            serviceintent.putExtra(ServiceActivity.EXTRA_START_TYPE, 1);
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            serviceintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            context.startActivity(serviceintent);
        }
    }
}
