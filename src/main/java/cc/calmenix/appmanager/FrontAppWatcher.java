/*
 * Owns the timer that runs FrontAppTask and the fields the task shares with it: the current
 * package and UID, its elapsed foreground time and the listener, which is guarded by lock. start
 * creates the timer only once, and stop cancels it and clears the listener. The static helpers
 * build filtered, sorted app lists from AppManager, leaving out or collapsing packages registered
 * in the UID registry.
 */
package cc.calmenix.appmanager;

import android.content.Context;

import cc.calmenix.network.connector.ConnectionService;
import cc.calmenix.network.connector.FrontPackageInfo;
import cc.calmenix.util.RootChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrontAppWatcher {
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Read by the timer thread and written by start and stop, so every access goes through lock.
     */
    ConnectionService listener = null;
    final Object lock = new Object();
    //App in Front Detection
    int currentUid = 0;
    FrontPackageInfo currentPackage = null;
    FrontPackageInfo pendingPackage = null;

    /**
     * Milliseconds the current UID has spent in front, grown by one tick length per tick.
     */
    long elapsedMillis = 0;
    Context context;

    public FrontAppWatcher(Context context) {
        this.context = context;
    }

    /**
     * 获取状态值为<code>sourceType</code>的应用程序<code>InstalledAppInfo</code>列表,并按默认顺序排序.
     *
     * @param context
     * @param sourceType 需要匹配的状态值
     * @return 返回符合条件的应用程序信息.
     */
    public static ArrayList<InstalledAppInfo> getInstalledAppsByType(Context context, int sourceType) {
        // Skips apps with source type -1 or 0 and any registered package, then keeps those whose
        // status, not their source type, equals the argument.
        ArrayList<InstalledAppInfo> lists = new ArrayList<InstalledAppInfo>();
        List<InstalledAppInfo> apps = AppManager.getInstance(context).getAllApps();
        for (InstalledAppInfo app : apps) {
            if (app.getSourceType() == -1) {
                continue;
            }
            //有APP Data在列表里的,忽略,因为已经单独列出了.
            if (AppManager.getInstance(context).isPackageRegistered(app.getPackageName())) {
                continue;
            }
            if (app.getStatus() == sourceType && app.getSourceType() != 0) {
                lists.add(app);
            }
        }
        if (lists.size() > 0) {
            // Sorted in place only when something matched; otherwise an empty list is returned.
            Collections.sort(lists, new DefaultOrderComparator());
        }
        return lists;
    }

    /**
     * Returns the same list as getInstalledAppsByType, with policy compared against each app's
     * status.
     */
    public static ArrayList<InstalledAppInfo> getAppsByPolicy(Context context, int policy) {
        return getInstalledAppsByType(context, policy);
    }

    /**
     * 根据需要的排序方式,对返回的应用程序列表进行排序.
     *
     * @param context Context
     * @param order   排序方式
     * @return 返回排序好的应用程序信息,以数组的方式返回,没有应用时返回null
     */
    public static InstalledAppInfo[] getInstalledAppArray(Context context, int order) {
        // Stays null when nothing matches, so callers receive null rather than an empty array.
        InstalledAppInfo[] result = null;
        ArrayList<InstalledAppInfo> lists = new ArrayList<InstalledAppInfo>();

        boolean addAggregatedInfo = false;
        List<InstalledAppInfo> apps = AppManager.getInstance(context).getAllApps();
        for (InstalledAppInfo app : apps) {
            //有APP Data在列表里的,忽略,因为已经单独列出了.
            if (AppManager.getInstance(context).isPackageRegistered(app.getPackageName())) {
                // All registered packages collapse into one aggregated entry, added when the first
                // of them is met; getAggregatedInfo recomputes its counters at that point.
                if (!addAggregatedInfo) {
                    lists.add(AppManager.getInstance(context).getAggregatedInfo());
                    addAggregatedInfo = true;
                }
                continue;
            }
            if (app.getSourceType() != 0) {
                lists.add(app);
            }
        }
        int size = lists.size();
        if (size > 0) {
            result = new InstalledAppInfo[size];
            lists.toArray(result);
            // Sorted with SortComparator for the requested order, so the aggregated entry's
            // position comes from the sort.
            Arrays.sort(result, new SortComparator(order));
        }
        return result;
    }

    public final void stop() {
        // Task and timer are cancelled and dropped so that a later start builds fresh ones.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Cleared under lock, so a tick that reaches its synchronized block afterwards posts
        // nothing.
        synchronized (lock) {
            listener = null;
        }
    }

    public final void start(final ConnectionService listener) {
        synchronized (lock) {
            // The listener is replaced on every call, but a timer is created only when none
            // exists, so a repeated start just swaps the listener.
            this.listener = listener;
        }
        if (timer == null) {
            timer = new Timer("front-timer");
            task = new FrontAppTask(this);

            // The same root check sets FrontAppTask's per-tick increment, so the period and the
            // counted time agree.
            if (!RootChecker.isRooted()) {
                timer.scheduleAtFixedRate(task, 0L, 1000L);
            } else {
                timer.scheduleAtFixedRate(task, 0L, 1500L);
            }
        }
    }

    /**
     * True from start until stop.
     */
    public final boolean isRunning() {
        return task != null;
    }
}
