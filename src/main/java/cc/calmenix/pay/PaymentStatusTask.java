/*
 * Fetches the account's payment status in the background. onPreExecute notifies the listener.
 * doInBackground builds parameters for the payment type passed as the first execute argument,
 * sends them to the reward URL and parses the JSON reply, and onPostExecute reports success or
 * failure. On success the returned quota is stored in the database and the version is kept. On
 * failure a status code, remapped to local values, is left for the listener to read through
 * getStatusCode and needsRenewal. The listener is held weakly, so a collected listener gets no
 * callbacks.
 */
package cc.calmenix.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class PaymentStatusTask extends AsyncTask<Integer, Void, Boolean>
{
    private Context appContext;
    private WeakReference<PaymentStatusListener> listenerRef;
    private int version;
    private int quota;
    private int statusCode;
    private int paymentType;

    public PaymentStatusTask(Context ctx)
    {
        // The application context avoids holding an Activity for the length of the background
        // work.
        this.appContext = ctx.getApplicationContext();
        this.listenerRef = null;
        this.version = 0;
        this.quota = 0;
        // -4 remains when the task fails before the reply's status is read, for example on empty
        // params, no JSON reply or an early exception.
        this.statusCode = -4;
    }

    private PaymentStatusListener getListener()
    {
        if (null == listenerRef) {
            return null;
        } else {
            return listenerRef.get();
        }
    }

    public final void setListener(PaymentStatusListener listener)
    {
        // Only the first listener is kept; later calls are ignored.
        if (null == this.listenerRef)
        {
            this.listenerRef = new WeakReference<PaymentStatusListener>(listener);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        PaymentStatusListener listener = getListener();
        if (null != listener)
        {
            listener.onLoadStarted();
        }
    }

    @Override
    protected final Boolean doInBackground(Integer... params)
    {
        return queryPaymentStatus(params);
    }

    @Override
    protected final void onPostExecute(Boolean result)
    {
        new StringBuilder("isSucceed:").append(result);
        DebugLog.logDebug();

        PaymentStatusListener listener = getListener();
        if (null != listener)
        {
            // Unboxes the result returned by queryPaymentStatus.
            if (result)
            {
                listener.onSucceed(this);
            }
            else
            {
                listener.onFail(this);
            }
        }
    }

    private Boolean queryPaymentStatus(Integer... params)
    {
        try
        {
            // Executing with no arguments throws ArrayIndexOutOfBoundsException, which the catch
            // below turns into FALSE.
            this.paymentType = params[0];

            String params1 = PayParams.buildAccountParams(this.appContext, this.paymentType);
            if(TextUtils.isEmpty(params1)) {
                return Boolean.FALSE;
            }

            HttpRequest httpRequest = new HttpRequest(this.appContext,
                    UrlConfig.rewardUrl, null, false);

            httpRequest.setParams(params1);
            httpRequest.setExpectJson(true);
            httpRequest.execute();

            JSONObject jsonResponse = httpRequest.getJsonResult();
            if (null == jsonResponse)
            {
                return Boolean.FALSE;
            }

            this.statusCode = jsonResponse.getInt("s");
            // Remaps a failing status. 103 is kept and stores the bonus time from "f". Codes 10 to
            // 100 become 300, 101 becomes 301, 102 becomes 302 and 255 becomes 399; anything else
            // is kept. Example: 57 becomes 300.
            if (!com.google.android.gms.internal.CalmenixHelper.isOk(this.statusCode)) {
                // Map server error codes to local ones
                if(statusCode == 103) {
                    // If "f" is missing, getLong throws, the catch returns FALSE, and the status
                    // stays 103.
                    AppPrefs.setBonusTime(this.appContext, jsonResponse.getLong("f"));
                } else if((statusCode >= 10) && (statusCode < 101)) {
                    statusCode = 300;
                } else if(statusCode == 101) {
                    statusCode = 301;
                } else if(statusCode == 102) {
                    statusCode = 302;
                } else if(statusCode == 255) {
                    statusCode = 399;
                }
                return Boolean.FALSE;
            }

            this.version = jsonResponse.getInt("v");
            this.quota = jsonResponse.getInt("n");
            // The quota is persisted only when the status is ok and both "v" and "n" parsed.
            DaoManager.getInstance(this.appContext).getQuotaDao().setQuota(this.quota);

            // Type 16 also stores the bonus time on success.
            if(this.paymentType == 16) {
                AppPrefs.setBonusTime(this.appContext, jsonResponse.getLong("f"));
            }
        } catch (Exception e) {
            // Covers JSON errors and missing fields; paymentType and statusCode keep whatever
            // values were set before the throw.
            DebugLog.logException();
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    public final boolean needsRenewal()
    {
        // True only when the failure mapping left 103 in place.
        return (this.statusCode == 103);
    }

    public final int getPaymentType() {
        return paymentType;
    }

    public final int getVersion()
    {
        return this.version;
    }

    public final int getStatusCode() {
        return statusCode;
    }
}
