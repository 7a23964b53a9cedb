/*
 * Runs one promotion check against the server and hands its outcome to postExecute through
 * instance fields. run returns early unless the network is up, the check interval has passed and
 * the account is registered; it then posts the stored stamp and user name as an encrypted request
 * and, by the response status, syncs promotions or stores a new device code and stamp. postExecute
 * reads checkCompleted and hasNewPromotion, so it only has effect after run has set them.
 */
package cc.calmenix.promotion;

import android.content.Context;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.executor.PostExecute;
import cc.calmenix.executor.UniqueTask;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.observer.ObserverRegistry;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

public final class PromotionSyncTask implements UniqueTask, PostExecute, Runnable {

    private Context context;
    /**
     * The int product 3,600,000 × 2 = 7,200,000 ms, two hours, fits in an int before widening to
     * long.
     */
    private static final long CHECK_INTERVAL_MS = 3600_000 * 2;
    private boolean hasNewPromotion = false;
    private boolean checkCompleted = false;
    private int serverStatus;

    public PromotionSyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final String getKey() {
        return "net-pu";
    }

    @Override
    public final void postExecute() {
        // The check time is recorded after every sync that the server answered with status 0 or 1.
        if (checkCompleted) {
            DaoManager.getInstance(context).getTimerDao().setPromotionCheckTime(System.currentTimeMillis());
        }
        if (hasNewPromotion) {
            ObserverRegistry.getInstance(context).notifyObservers(65537, (Parcelable) null);
        }
    }

    @Override
    public final void run() {
        if (!NetworkStatus.isNetworkConnected(context)) {
            DebugLog.info();
            return;
        }
        if (!DaoManager.getInstance(context).getTimerDao().isPromotionCheckDue(CHECK_INTERVAL_MS)) {
            DebugLog.info();
            return;
        }
        if (!AccountGenerator.getInstance(context).isRegistered()) {
            DebugLog.warn();
            return;
        }
        AppManager.getInstance(context).refreshAppList();
        // Loading the in-memory promotions before the request lets syncPromotions update
        // already-held objects in place instead of creating new ones.
        PromotionManager.getInstance(context).loadPromotions();

        JSONObject args = new JSONObject();
        String oldStamp = DaoManager.getInstance(context).getPromotionInfoDao().getStamp();
        try {
            args.put("e", AccountGenerator.getInstance(context).getFormattedUserName());
            args.put("u", oldStamp);
        } catch (JSONException ignore) {
            DebugLog.error();
            return;
        }
        HttpRequest request = new HttpRequest(context, UrlConfig.promotionUrl, null, false);
        request.addParameter("o", args.toString());
        request.setEncrypted(true);
        request.execute();
        JSONObject response = request.getJsonResult();
        // This and the other early returns leave both flags false, so postExecute records nothing
        // for a skipped or failed check.
        if (response == null) {
            DebugLog.warn();
            return;
        }
        String newStamp;
        try {
            serverStatus = response.getInt("s");
            newStamp = response.getString("u");
        } catch (JSONException ignore) {
            DebugLog.error();
            return;
        }

        if (serverStatus == 0) {
            checkCompleted = true;
            // Both stamps must be decimal numbers; a non-numeric value throws
            // NumberFormatException, which is not caught. A stamp no newer than the stored one,
            // say 100 against 100, skips the sync but still counts as a completed check.
            if (Long.parseLong(newStamp) > Long.parseLong(oldStamp)) {
                hasNewPromotion = PromotionManager.getInstance(context).syncPromotions(response);
            } else {
                new StringBuilder("#2157 stamp error:(").append(newStamp).append(",").append(oldStamp).append(")");
                DebugLog.warn();
            }
        } else if (serverStatus == 1) {
            // Status 1 only refreshes the device code and stamp, yet still flags new promotions so
            // observers are notified; a missing d key skips both writes but not the flags.
            try {
                String deviceCode = response.getString("d");
                DaoManager.getInstance(context).getPromotionInfoDao().setDeviceCode(deviceCode);
                DaoManager.getInstance(context).getPromotionInfoDao().setStamp(newStamp);
            } catch (JSONException ignore) {
            }
            hasNewPromotion = true;
            checkCompleted = true;
        } else {
            // Any other status sets neither flag, so the check time stays unchanged.
            new StringBuilder("#2157 response with error:").append(serverStatus);
            DebugLog.warn();
        }
    }
}
