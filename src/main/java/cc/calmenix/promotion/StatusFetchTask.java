/*
 * Background task that asks the promotion check service for one promotion's status code and hands
 * it to a weakly held StatusListener on the UI thread. fetchStatus stops early when there is no
 * network connection or the account is not yet registered. Otherwise it posts an encrypted JSON
 * object holding the user name and promotion id, then reads the integer field "s" from the reply.
 * The status field starts at 255 and is overwritten only on a successful reply, and onPostExecute
 * reports it regardless of the Boolean result.
 */
package cc.calmenix.promotion;

import android.content.Context;
import android.os.AsyncTask;

import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Fetches the status of a promotion.<br>
 * Argument: Promotion ID.<br>
 * 
 */
public final class StatusFetchTask extends AsyncTask {
    /**
     * Member Variables.
     */
    private Context                  context;
    /**
     * Stays 255 whenever any step of fetchStatus fails, and that value is what the listener then
     * receives.
     */
    private int                      status   = 255;
    private WeakReference<StatusListener> listenerRef;

    /**
     * Constructor.
     * 
     * @param ctx
     */
    public StatusFetchTask(Context ctx) {
        this.context = ctx.getApplicationContext();
    }

    /**
     * 
     * Do real thing.
     * 
     * @param status the promotion id
     * @return
     */
    private Boolean fetchStatus(Integer...status) {

        if (!NetworkStatus.isNetworkConnected(this.context)) {
            DebugLog.debug();
            return Boolean.FALSE;
        }

        AccountGenerator generator = AccountGenerator.getInstance(this.context);
        if (!generator.isRegistered()) {
            // Indicates that the registration is not yet completed. We shall not send any network
            // request here.
            DebugLog.warn();
            return Boolean.FALSE;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("e", AccountGenerator.getInstance(this.context).getFormattedUserName());
            json.put("p", status[0]);
        }
        catch (JSONException e) {
            DebugLog.error();
            return (Boolean.FALSE);
        }

        HttpRequest req = new HttpRequest(this.context, UrlConfig.promotionCheckUrl, null, false);
        req.addParam("o", json.toString());
        req.setEncrypted(true);
        req.execute();

        // A null result counts as a failed request and leaves status at 255.
        JSONObject result = req.getResult();
        if (result == null) {
            // Failed to get status.
            DebugLog.warn();
            return (Boolean.FALSE);
        }

        try {
            this.status = result.getInt("s");
        }
        catch (JSONException e) {
            DebugLog.error();
            return (Boolean.FALSE);
        }

        return (Boolean.TRUE);
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected final Object doInBackground(Object[] arg) {

        // The arguments must be an Integer array whose first element is the promotion id.
        return (this.fetchStatus((Integer[])arg));
    }

    /**
     * 
     * @param listener
     */
    public final void setListener(StatusListener listener) {

        this.listenerRef = new WeakReference<StatusListener>(listener);
    }

    @Override
    protected final void onPostExecute(Object result) {

        // Without setListener, or once the listener has been collected, the status is dropped.
        if (this.listenerRef != null) {
            StatusListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onStatusReceived(this.status);
            }
        }
    }

}
