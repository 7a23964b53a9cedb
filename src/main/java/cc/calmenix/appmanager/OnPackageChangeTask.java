/*
 * Queues locale and package events for background handling. The three static senders start this
 * IntentService with an action and an extra, and onHandleIntent then runs each intent in turn on
 * the service's worker thread. A locale intent resets the timers when the language table lacks the
 * given language. A package intent with a non-empty name first initializes the app and promotion
 * managers, then updates both for an install or a removal unless the name equals AppManager's
 * stored key.
 */
package cc.calmenix.appmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.calmenix.database.DaoManager;
import cc.calmenix.promotion.PromotionManager;
import cc.calmenix.util.DebugLog;

public class OnPackageChangeTask extends IntentService {
    private boolean firstRun = true;

    public OnPackageChangeTask() {
        super("package-serv");
    }

    public static void sendLocaleChange(Context context, int language) {
        Intent intent = new Intent(context, OnPackageChangeTask.class);
        intent.setAction("cc.calmenix.action.locale");
        intent.putExtra("language", language);
        context.startService(intent);
    }

    public static void sendPackageInstalled(Context context, String pid) {
        Intent intent = new Intent(context, OnPackageChangeTask.class);
        intent.setAction("cc.calmenix.action.pkginstall");
        intent.putExtra("package", pid);
        context.startService(intent);
    }

    public static void sendPackageRemoved(Context context, String pid) {
        Intent intent = new Intent(context, OnPackageChangeTask.class);
        intent.setAction("cc.calmenix.action.pkgremove");
        intent.putExtra("package", pid);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (this.firstRun) {
            this.firstRun = false;
        }
        // Expects an intent from one of the senders above, since a null action makes the equals
        // call below fail.
        String action = intent.getAction();
        if (action.equals("cc.calmenix.action.locale")) {
            // Defaults to 1 when the extra is missing.
            int lang = intent.getIntExtra("language", 1);
            if (!DaoManager.getInstance(this).getLanguageDao().hasLanguage(lang)) {
                DaoManager.getInstance(this).getTimerDao().resetTimers();
                return;
            }
            return;
        }
        String pid = intent.getStringExtra("package");
        // An empty or missing package name ends the intent with nothing done.
        if (!TextUtils.isEmpty(pid)) {
            new StringBuilder("action:").append(action).append(", package ID:").append(pid);
            DebugLog.logDebug();
            AppManager.getInstance(this).initialize();
            PromotionManager.getInstance(this).loadPromotions();
            // Events for the package that matches the stored key are ignored, but only after both
            // managers have already been initialized.
            if (!pid.equals(AppManager.getInstance(this).getStoredKey())) {
                if (action.equals("cc.calmenix.action.pkginstall")) {
                    AppManager.getInstance(this).onPackageInstalled(pid);
                    PromotionManager.getInstance(this).closePromotion(pid);
                } else if (action.equals("cc.calmenix.action.pkgremove")) {
                    AppManager.getInstance(this).onPackageRemoved(pid);
                    PromotionManager.getInstance(this).updatePromotion(pid);
                }
            }
        }
    }
}
