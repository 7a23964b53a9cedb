/*
 * Samples the foreground app on each tick of FrontAppWatcher's timer and records it in the
 * watcher's package-private fields. Each tick reads the top task, or, when rooted, the
 * foreground-importance process. If the package differs from currentPackage, the task hides the
 * package prompt, calls onLeaveFront on the old package and reports the change to FireWallProxy. A
 * change of UID credits the elapsed foreground time to the previous UID while accelerating and
 * posts event 4104 with the new UID to the listener. An unchanged UID adds one tick length, 1000
 * ms or 1500 ms when rooted, matching the watcher's period.
 */
package cc.calmenix.appmanager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.connector.FrontPackageInfo;
import cc.calmenix.network.misc.FloatWindowManager;
import cc.calmenix.promotion.PromotionManager;
import cc.calmenix.system.ScreenStateMonitor;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.RootChecker;

import java.util.List;
import java.util.TimerTask;

final class FrontAppTask extends TimerTask{
    private ActivityManager activityManager;
    private String packageName;
    /**
     * Stays 0 until a query succeeds, and is reset to 0 while the screen is locked, so locking
     * counts as a UID change.
     */
    private int uid = 0;
    private FrontAppWatcher owner;
    /**
     * Chosen once from the root check; it selects both the query method and the tick length added
     * to elapsedMillis.
     */
    private boolean useProcessScan = false;

    public FrontAppTask(FrontAppWatcher owner) {
        super();
        this.owner = owner;
        useProcessScan = RootChecker.isRooted();
        try {
            // If the service cannot be obtained, the field stays null and every run only logs and
            // returns.
            activityManager = (ActivityManager) owner.context.getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Exception e) {
            activityManager = null;
        }
    }

    /**
     * Returns false when any step throws, such as on an empty task list, or when the package
     * cannot be resolved to a UID.
     */
    private boolean queryTopTaskPackage() {
        try {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ComponentName cn = tasks.get(0).topActivity;
            packageName = cn.getPackageName();
        } catch (Exception e) {
            return false;
        }
        try {
            ApplicationInfo ai = owner.context.getPackageManager().getApplicationInfo(packageName, 0);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 通过前台进程获取前台应用的包名和UID.
     * @return 进程列表获取失败时返回false
     */
    private boolean queryForegroundProcess() {
        List<ActivityManager.RunningAppProcessInfo> lists;
        try {
            lists = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
            return false;
        }
        if (lists == null){
            DebugLog.error();
            return false;
        }
        // The first process at IMPORTANCE_FOREGROUND wins; if none is found, packageName and uid
        // keep the previous tick's values and the method still returns true.
        for(final ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            new StringBuilder().append("[Lollipop]:").append(info.processName)
                    .append(", UID:").append(info.uid);
            DebugLog.debug();
            // The process name is used as the package name.
            packageName = info.processName;
            uid = info.uid;
            break;
        }
        return true;
    }

    @Override
    public final void run() {
        if (owner.context == null){
            DebugLog.error();
            return ;
        }
        if (activityManager == null){
            DebugLog.error();
            return;
        }
        // Cleared every tick and set again only when the foreground package changes.
        owner.pendingPackage = null;
        if (ScreenStateMonitor.isScreenUnlocked()){
            if (!useProcessScan){
                if (!queryTopTaskPackage()){
                    DebugLog.error();
                    return;
                }
            }else{
                if (!queryForegroundProcess()){
                    DebugLog.error();
                    return;
                }
            }
            if (FireWallProxy.isAccelerating() && !TextUtils.isEmpty(packageName)) {
                // Passes the tick length in milliseconds.
                PromotionManager.getInstance(owner.context).notifyEvent(packageName, useProcessScan ? 1500L : 1000L);
            }
            // Also true on the first successful tick, when no package has been recorded yet.
            if (owner.currentPackage == null || !owner.currentPackage.getPackageName().equals(packageName)) {
                if (owner.currentPackage != null){
                     /*如果出现提示框,这里充当无操作强制关闭它*/
                    FloatWindowManager.hidePackagePrompt(owner.context);
                }
                owner.pendingPackage = new FrontPackageInfo(owner.context, packageName);
                if (owner.currentPackage != null){
                    owner.currentPackage.onLeaveFront();
                }
                // Called with both the old and the new package before currentPackage advances.
                FireWallProxy.notifyForegroundChange(owner.context, owner.currentPackage, owner.pendingPackage);
                owner.currentPackage = owner.pendingPackage;
            }
        }else{
            DebugLog.info();
            uid = 0;
        }
        // Example with 1000 ms ticks: UID 10100 stays in front for five more ticks, so
        // elapsedMillis reaches 5000. When 10200 appears, 5000 ms is credited to 10100 (only while
        // accelerating) and the count restarts at 0, so the switching tick itself is not counted.
        if (owner.currentUid != uid){
            //记录上一个前台应用在前台运行的时长.
            if (FireWallProxy.isAccelerating()) {
                AppManager.getInstance(owner.context).addForegroundTime(owner.currentUid, owner.elapsedMillis);
            }
            owner.currentUid = uid;
            owner.elapsedMillis = 0;
            // Taken under owner.lock, so a stop that clears the listener cannot race with the
            // post.
            synchronized (owner.lock) {
                if (owner.listener != null) {
                    owner.listener.postEventWithArg(4104, uid);
                }
            }
        }else{
            if (!useProcessScan){
                owner.elapsedMillis += 1000L;
            }else{
                owner.elapsedMillis += 1500L;
            }
        }
    }

}
