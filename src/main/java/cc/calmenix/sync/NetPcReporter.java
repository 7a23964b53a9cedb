package cc.calmenix.sync;

import android.content.Context;

import cc.calmenix.appmanager.PackageRecordManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.executor.UniqueTask;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import com.google.android.gms.internal.CalmenixHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends up to 40 pending usage entries per run. Entries sent in this run are moved from state 0 to
 * 1, and every failure path returns them to 0.
 */
public final class NetPcReporter implements UniqueTask, Runnable {
    private static final long TWO_HOURS_MS;
    private int status;
    private int itemCount;

    private Context appContext;

    public NetPcReporter(Context context) {
        status = 0xff;
        itemCount = 0;
        appContext = context.getApplicationContext();
    }

    /**
     * Without this, entries left at 1 after a failed send would not match queryByStatus(0, ...)
     * again.
     */
    private void markRetry() {
        DaoManager.getInstance(appContext).getHDao2().replaceStatus(1, 0);
    }

    private void updateLastReportTime() {
        DaoManager.getInstance(appContext).getSyncTimeDao().setLastReportTime(System.currentTimeMillis());
    }

    @Override
    public final String getKey() {
        return "net-pc";
    }

    @Override
    public final void run() {
        if (!AccountGenerator.getInstance(appContext).isRegistered()) {
            DebugLog.debug();
            return;
        }
        if (!NetworkStatus.isWifiConnected(appContext)) {
            DebugLog.debug();
            return;
        }
        // This check reads the last report time, so every write of that time sets when the next
        // run can pass.
        if (!DaoManager.getInstance(appContext).getSyncTimeDao().isIntervalElapsed(TWO_HOURS_MS)) {
            DebugLog.debug();
            return;
        }
        List pendingItems = DaoManager.getInstance(appContext).getHDao2().queryByStatus(0, 40);
        itemCount = pendingItems.size();
        // An empty queue still stamps the report time, so the next check waits a full interval.
        if (itemCount == 0) {
            DebugLog.debug();
            updateLastReportTime();
            return;
        }
        // Caches the uid for each package, so each package is looked up only once per batch.
        Object appUids = new HashMap();
        JSONObject requestBody = new JSONObject();
        List visibleUids = new ArrayList();
        List invisibleUids = new ArrayList();
        JSONArray appArray = new JSONArray();
        JSONArray netArray = new JSONArray();
        try {
            Iterator iterator = pendingItems.iterator();
            while (iterator.hasNext()) {
                UsageEntry entry = (UsageEntry) iterator.next();
                int uid;
                if (!((Map) appUids).containsKey(entry.packageName)) {
                    uid = PackageRecordManager.getInstance(appContext).getUid(entry.packageName);
                    ((Map) appUids).put(entry.packageName, uid);
                } else {
                    uid = ((Integer) ((Map) appUids).get(entry.packageName)).intValue();
                }
                // An entry whose uid is 0 is left out of the request, but is flagged 1 like the
                // others, so it does not hold back later entries.
                DaoManager.getInstance(appContext).getHDao2().updateEntryStatus(entry.packageName, entry.timestamp, 0, 1);
                if (uid != 0) {
                    // Counts other than 1 and 2 are still flagged 1 but appear in neither array,
                    // and are deleted on success.
                    switch (entry.count) {
                        case 1:
                            // Each uid appears at most once per array, even when several entries
                            // share it.
                            if (!visibleUids.contains(uid)) {
                                visibleUids.add(uid);
                                appArray.put(uid);
                            }
                            break;

                        case 2:
                            if (!invisibleUids.contains(uid)) {
                                invisibleUids.add(uid);
                                netArray.put(uid);
                            }
                            break;
                    }
                }
            }
            requestBody.put("i", AccountGenerator.getInstance(appContext).getSessionKey());
            requestBody.put("a", appArray);
            requestBody.put("n", netArray);
        } catch (JSONException e) {
            DebugLog.error();
            markRetry();
            return;
        }
        (new StringBuilder("request:o=")).append(requestBody.toString());
        DebugLog.debug();
        HttpRequest request = new HttpRequest(appContext, UrlConfig.appCtlUrl, null, false);
        request.setEncrypted(true);
        request.addParam("o", requestBody.toString());
        request.execute();
        JSONObject response = request.getResponseJson();
        if (response == null) {
            DebugLog.warn();
            markRetry();
            return;
        }
        try {
            status = response.getInt("s");
        } catch (JSONException e) {
            DebugLog.error();
            markRetry();
            return;
        }
        if (CalmenixHelper.isOk(status)) {
            // With 40 items the time becomes now + 300000 - 7200000, so the two-hour check passes
            // again 300000 ms later.
            if (itemCount == 40) {
                // A full batch was sent: run again five minutes from now
                DaoManager.getInstance(appContext).getSyncTimeDao().setLastReportTime((System.currentTimeMillis() + 0x493e0L) - TWO_HOURS_MS);
            } else {
                updateLastReportTime();
            }
            // Removes the entries flagged 1, with those skipped for uid 0.
            DaoManager.getInstance(appContext).getHDao2().deleteByStatus(1);
            return;
        } else {
            markRetry();
            return;
        }
    }

    static {
        TWO_HOURS_MS = 1000L * 60L * 60L * 2L;
    }
}
