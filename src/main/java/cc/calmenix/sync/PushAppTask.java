package cc.calmenix.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cc.calmenix.appmanager.PackageRecordManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.executor.TaskManager;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import com.google.android.gms.internal.CalmenixHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes up to 10 pending app records. lastRunTime is static, so the two-hour spacing holds across
 * all instances in the process.
 */
public final class PushAppTask extends AsyncTask {

    private static final long TWO_HOURS_MS;
    private static long lastRunTime = 0L;
    private static final Object LOCK = new Object();

    private int errorCode;
    private boolean succeeded;
    private HashMap<String, PendingItem> pendingApps;
    private Context appContext;
    private int unusedCount;

    public PushAppTask(Context context) {
        errorCode = 0xff;
        succeeded = false;
        pendingApps = null;
        unusedCount = 0;

        appContext = context.getApplicationContext();
    }

    private Boolean syncApps() {
        boolean shouldProceed = AccountGenerator.getInstance(appContext).isRegistered();
        if (!shouldProceed) {
            DebugLog.warn();
            return Boolean.valueOf(false);
        }

        shouldProceed = NetworkStatus.isWifiConnected(appContext);
        if (!shouldProceed) {
            DebugLog.warn();
            return Boolean.valueOf(false);
        }

        long now = System.currentTimeMillis();
        // The test and the claim happen under LOCK, so two concurrent tasks cannot both pass the
        // interval check.
        synchronized (LOCK) {
            if (now - lastRunTime > TWO_HOURS_MS) {
                lastRunTime = now;
            } else {
                DebugLog.debug();
                return Boolean.valueOf(false);
            }
        }

        PackageRecordManager.getInstance(appContext).trimRecords();
        pendingApps = DaoManager.getInstance(appContext).getPendingAppDao().queryPending(10);
        if (pendingApps.isEmpty()) {
            DebugLog.debug();
            succeeded = true;
            return Boolean.valueOf(true);
        }

        JSONObject payload = new JSONObject();
        int appIdx = 0;
        int removeIdx = 0;
        JSONArray appsArray = new JSONArray();
        JSONArray removeArray = new JSONArray();

        try {
            Iterator it = pendingApps.values().iterator();
            while (it.hasNext()) {
                PendingItem item = (PendingItem) it.next();
                // lastUsed 1 with a non-empty label is sent as an add and lastUsed 2 as a removal.
                // Other values are sent in neither array but are still flagged and deleted on
                // success.
                if (item.lastUsed == 1L && TextUtils.isEmpty(item.label) == false) {
                    JSONObject appObj = new JSONObject();
                    appObj.put("n", item.label);
                    appObj.put("p", item.packageName);
                    // The position in appsArray is what the response arrays l and p are matched
                    // against.
                    appsArray.put(appIdx, appObj);
                    appIdx++;
                }
                if (item.lastUsed == 2L) {
                    removeArray.put(removeIdx, item.packageName);
                    removeIdx++;
                }
            }

            payload.put("i", AccountGenerator.getInstance(appContext).getSessionKey());
            // "a" and "d" are left out when empty, so a request may carry only "i".
            if (appsArray.length() > 0)
                payload.put("a", appsArray);
            if (removeArray.length() > 0)
                payload.put("d", removeArray);
        } catch (JSONException e) {
            DebugLog.error();
            setBackoff();
            return Boolean.valueOf(false);
        }

        // Records go to state 2 before sending, and the failure paths below reset them to 0
        // through clearPendingFlags.
        markPendingSent();
        (new StringBuilder("[PushApp] iIndex=")).append(appIdx).append(",rIndex=").append(removeIdx).append("o=").append(payload.toString());
        DebugLog.debug();

        HttpRequest request = new HttpRequest(appContext, UrlConfig.pushAppUrl, null, false);
        request.addParam("o", payload.toString());
        request.setEncrypted(true);
        request.execute();

        JSONObject responseJson = request.getResponseJson();
        if (responseJson == null) {
            DebugLog.debug();
            setBackoff();
            clearPendingFlags();
            return Boolean.valueOf(false);
        }

        try {
            errorCode = responseJson.getInt("s");
            (new StringBuilder("[PushApp] error code:")).append(errorCode);
            DebugLog.debug();
            // A rejected status resets the records but sets no backoff, so the next attempt waits
            // two hours from the claim above.
            if (CalmenixHelper.isOk(errorCode) == false) {
                clearPendingFlags();
                return Boolean.valueOf(false);
            }

            // The index arrays are read only when apps were added; removal-only pushes skip them.
            if (appIdx > 0) {
                JSONArray indexArray = responseJson.getJSONArray("l");
                JSONArray publicArray = responseJson.getJSONArray("p");
                JSONArray removedArray = responseJson.getJSONArray("u");
                // An empty l after sending apps counts as a failure.
                if (indexArray != null && indexArray.length() != 0) {
                    // l and p need one entry per sent app, because entry i is applied to the
                    // package at appsArray[i].
                    if (appIdx != indexArray.length() || appIdx != publicArray.length()) {
                        (new StringBuilder("[PushApp] returned index count error:")).append(appsArray.length()).append("/").append(indexArray.length());
                        DebugLog.warn();
                        setBackoff();
                        clearPendingFlags();
                        return Boolean.valueOf(false);
                    }

                    int i = 0;
                    while (i < indexArray.length()) {
                        String pkgName = (String) ((JSONObject) appsArray.get(i)).get("p");
                        PackageRecordManager.getInstance(appContext).updatePackageRecord(pkgName, indexArray.getInt(i), publicArray.getInt(i), false);
                        i++;
                    }

                    int j = 0;
                    while (j < removedArray.length()) {
                        PackageRecordManager.getInstance(appContext).setIndexFlag(removedArray.getInt(j));
                        j++;
                    }
                } else {
                    DebugLog.warn();
                    setBackoff();
                    clearPendingFlags();
                    return Boolean.valueOf(false);
                }
            }

            // Deletes every record in state 2, which includes all records flagged by this run.
            DaoManager.getInstance(appContext).getPendingAppDao().deleteByState(2);
            succeeded = true;
            return Boolean.valueOf(true);
        } catch (JSONException e) {
            DebugLog.error();
            return Boolean.valueOf(false);
        }
    }

    // Allows the next attempt five minutes from now
    private static void setBackoff() {
        synchronized (LOCK) {
            // Example: now + 300000 - 7200000 leaves now - lastRunTime at 6900000, so the 7200000
            // check passes 300000 ms later.
            lastRunTime = System.currentTimeMillis() + 0x493e0L - TWO_HOURS_MS;
        }
    }

    private void clearPendingFlags() {
        Iterator it = pendingApps.values().iterator();
        while (it.hasNext()) {
            PendingItem item = (PendingItem) it.next();
            DaoManager.getInstance(appContext).getPendingAppDao().setState(item.timestamp, 0);
        }
    }

    private void markPendingSent() {
        Iterator it = pendingApps.values().iterator();
        while (it.hasNext()) {
            PendingItem item = (PendingItem) it.next();
            DaoManager.getInstance(appContext).getPendingAppDao().setState(item.timestamp, 2);
        }
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return syncApps();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean isSucceed = (Boolean) result;
        (new StringBuilder("[PushApp] isSucceed:")).append(isSucceed);
        DebugLog.debug();
        // The follow-up also runs when nothing was pending.
        if (succeeded) {
            TaskManager.getInstance().executeTask(new PushAppFollowUpTask(appContext));
        }
    }

    static {
        TWO_HOURS_MS = 1000L * 60L * 60L * 2L; // 2 hours
    }
}
