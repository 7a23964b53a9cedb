/*
 * Refreshes the cached channel list in the background. While the timer says the cache is still
 * valid, it reports success without a request. Otherwise it fetches the channel URL, and on an ok
 * status it replaces every row in the channel table with the returned entries and renews the
 * timestamp. onPostExecute tells the weakly held listener onSucceed or onFail.
 */
package cc.calmenix.pay;

import android.content.Context;
import android.os.AsyncTask;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductListTask extends AsyncTask<Void, Void, Boolean>
{
    private Context appContext;
    private WeakReference<ProductListListener> listenerRef;

    public ProductListTask(Context ctx)
    {
        this.appContext = ctx.getApplicationContext();
        this.listenerRef = null;
    }

    public final void setListener(ProductListListener listener)
    {
        if (null == this.listenerRef)
        {
            this.listenerRef = new WeakReference<ProductListListener>(listener);
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params)
    {
        return fetchProductList();
    }

    @Override
    protected final void onPostExecute(Boolean result)
    {
        ProductListListener listener;
        if (null == listenerRef)
        {
            listener = null;
        }
        else
        {
            listener = listenerRef.get();
        }
        if (null != listener)
        {
            if (result)
            {
                listener.onSucceed();
            }
            else
            {
                listener.onFail();
            }
        }
    }

    private Boolean fetchProductList()
    {
        // A cache that has not expired counts as success with no network use.
        if (!DaoManager.getInstance(appContext).getTimerDao().isExpired()) {
            return Boolean.TRUE;
        }
        
        HttpRequest httpRequest = new HttpRequest(this.appContext,
                UrlConfig.channelUrl, null, false);
        
        httpRequest.setExpectJson(true);
        httpRequest.execute();
        
        JSONObject jsonResponse = httpRequest.getJsonResult();
        if (null == jsonResponse)
        {
            // A failed request leaves the cached channels and the timestamp untouched.
            return Boolean.FALSE;
        }

        try
        {
            if (!com.google.android.gms.internal.CalmenixHelper.isOk(jsonResponse
                    .getInt("s")))
            {
                // A non-ok status returns before the table is cleared, so the old list survives.
                return Boolean.FALSE;
            }
            
            // A missing or non-array "l" throws JSONException, which is handled below as failure.
            JSONArray responseArr = jsonResponse.getJSONArray("l");
            if (null == responseArr)
            {
                return Boolean.FALSE;
            }
            
            // Clearing first means a parse failure part way through leaves only the entries
            // inserted so far. Because the timestamp is not updated in that case, the next run
            // fetches again.
            DaoManager.getInstance(appContext).getChannelDao().clear();
            
            for (int i = 0; i < responseArr.length(); i++)
            {
                JSONObject channelResult = responseArr.getJSONObject(i);
                // Each entry supplies "i" as an int and "n" as a string; the third argument is
                // always null here.
                ChannelInfo instance2 = new ChannelInfo(
                        channelResult.getInt("i"),
                        channelResult.getString("n"),
                        null);
                
                DaoManager.getInstance(appContext).getChannelDao().insert(instance2);
            }
            // Runs only after every entry was inserted.
            DaoManager.getInstance(appContext).getTimerDao().updateTimestamp();
        }
        catch (JSONException e)
        {
            DebugLog.logException();
            return Boolean.FALSE;
        }
        
        return Boolean.TRUE;
    }
}
