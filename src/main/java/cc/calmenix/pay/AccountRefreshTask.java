/*
 * Refreshes the stored account data from the server in the background and reports the outcome to a
 * listener on the main thread. refreshAccount first checks the TimerDao flags to decide whether
 * the cached data is fresh enough to skip the request. Otherwise it posts the session key to the
 * info URL. If the server accepts the reply, it writes the counters, system info, invited count
 * and username, then marks the data fresh and restarts the timers. markForceRefresh and
 * setListener only take effect if called before execute, because doInBackground reads the force
 * flag and onPostExecute reads the listener.
 */
package cc.calmenix.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.internal.CalmenixHelper;

import cc.calmenix.database.DaoManager;
import cc.calmenix.database2.TimerDao;
import cc.calmenix.database2.UserCounterStore;
import cc.calmenix.exception.TaskStateException;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRefreshTask extends AsyncTask<Object, Object, Boolean> {
    /**
     * Application context, so the task does not keep an Activity alive.
     */
    private Context context;
    /**
     * Held weakly so a finished screen can be garbage-collected; null means no listener was set.
     */
    private WeakReference<AccountRefreshListener> listener = null;
    private boolean forceRefresh = false;

    public AccountRefreshTask(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns true when the cached data is still fresh, or when the server accepted the refresh
     * and it was stored. Returns false when the device is unregistered, the request yields no
     * JSON, or the reply is rejected or lacks a required key.
     */
    private Boolean refreshAccount() {
        TimerDao timerDao = DaoManager.getInstance(this.context).getTimerDao();

        // While the info flag is set, the cached data counts as valid and the request is skipped
        // unless a due check says otherwise.
        if(timerDao.getInfoFlag())
        {
            if (!forceRefresh)
            {
                // Normal path: skip the request unless a forced refresh is due.
                if (!timerDao.isForceDue())
                {
                    return true;
                }
            }
            else
            {
                // Forced path: the request is still skipped if the last update is within 300000 ms
                // (five minutes). In that case the task sleeps one second and then reports
                // success.
                if(!timerDao.isUrDue(300000L))
                {
                    try
                    {
                        Thread.sleep(1000, 0);
                    }
                    catch (InterruptedException interruptedException)
                    {

                    }
                    return true;
                }
            }

            // Clearing the flag before the request leaves the data marked stale if the refresh
            // fails, so the next run tries again.
            timerDao.setInfoFlag(false);
        }
        AccountGenerator generator = AccountGenerator.getInstance(this.context);
        // An unregistered device has no session key, so there is nothing to send.
        if (!generator.isRegistered())
        {
            return false;
        }
        JSONObject requestObject = new JSONObject();
        try
        {
            requestObject.put("i", generator.getSessionKey());
        }
        catch (JSONException e)
        {
            DebugLog.exception();
            return false;
        }
        // The body is form-style: o= followed by the JSON text.
        HttpRequest request = new HttpRequest(this.context, UrlConfig.infoUrl, "o=" + requestObject.toString(), false);
        request.prepare();
        request.setParseJson(true);
        request.execute();
        JSONObject responseObject = request.getJsonResult();
        if (responseObject == null)
        {
            return false;
        }
        try
        {
            // The status in key s decides acceptance. A missing key throws, which falls through to
            // false.
            if (!CalmenixHelper.isOk(responseObject.getInt("s")))
            {
                return false;
            }
            UserCounterStore counterStore = DaoManager.getInstance(this.context).getUserCounterStore();
            counterStore.setNb(responseObject.getInt("a"));
            counterStore.setBand(responseObject.getLong("f"));
            DaoManager.getInstance(this.context).getSystemInfoDao().save(responseObject.getString("i"));
            AppPrefs.setInvitedPerson(this.context, responseObject.getInt("r"));
            // Keys b and n are optional; if either is missing, the username is cleared. Example:
            // b=1 with n="x" stores x, while b=0 or an empty n stores an empty string.
            int bound = 0;
            String username = null;
            try
            {
                bound = responseObject.getInt("b");
                username = responseObject.getString("n");
            }
            catch (JSONException e) {
            }
            if ((bound == 1) && (!TextUtils.isEmpty(username))) {
                AppPrefs.setUsername(this.context, username);
            } else {
                AppPrefs.setUsername(this.context, "");
            }
            // The data is marked fresh and the timers restarted only after every write above has
            // succeeded.
            timerDao.setInfoFlag(true);
            timerDao.resetForce();
            timerDao.touchUr();
            return true;
        }
        catch (JSONException e)
        {
        }
        return false;
    }

    public final void markForceRefresh() {
        this.forceRefresh = true;
    }

    /**
     * Only one listener per task; a second call throws TaskStateException.
     */
    public final void setListener(AccountRefreshListener refreshListener) {
        if (this.listener != null)
        {
            throw new TaskStateException("Already set task listener!");
        }

        this.listener = new WeakReference<>(refreshListener);
    }

    protected final Boolean doInBackground(Object[] params) {
        return refreshAccount();
    }

    /**
     * Runs on the main thread. If no listener was set, or it has been collected, the result is
     * dropped.
     */
    protected final void onPostExecute(Boolean isSucceed) {
        if (this.listener != null)
        {
            AccountRefreshListener refreshListener = this.listener.get();
            if (refreshListener != null) {
                if (isSucceed.booleanValue())
                {
                    refreshListener.onSuccess();
                }
                else
                {
                    refreshListener.onFailure();
                }
            }
        }
    }
}
