/*
 * Sends a payment confirmation to a notify URL and records the server's status. In normal mode,
 * the URL (kept in accountId), the token and the confirmation come from the constructor, and the
 * result goes to a SimpleCallback. In single mode, the task instead replays a pending record from
 * PendingNotifyDao to the URL from NotifyConfigDao. A static current slot guarded by LOCK lets
 * only one single-mode task do this at a time. A successful notify removes the token from pending
 * storage in onPostExecute. setSingleMode and setListener should be called before execute.
 */
package cc.calmenix.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.internal.CalmenixHelper;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.DebugLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentNotifyTask extends AsyncTask<Object, Object, Boolean>
{
    // 单例模式相关变量
    private static final Object LOCK = new Object();
    private static PaymentNotifyTask current = null;

    // 相关变量
    private Context context;
    /**
     * Starts at 213, the same code set when there is no connection. doNotify overwrites it with a
     * local code or the server's s value; early exits in single mode leave it unchanged.
     */
    private int status = 213;
    private String token;
    private String accountId;
    private PaymentConfirmation confirmation = null;

    // 工作模式
    private boolean singleMode = false;

    // 监听
    private WeakReference<SimpleCallback> listener = null;

    // 构造
    public PaymentNotifyTask(Context context, String token, String accountId, PaymentConfirmation confirmation)
    {
        this.context = context;
        this.token = token;
        this.accountId = accountId;
        this.confirmation = confirmation;
    }

    // 发送通知
    private Boolean doNotify()
    {
        String[] params;
        if(!singleMode)
        {
            // 通知参数不完整
            if (TextUtils.isEmpty(accountId) || confirmation == null || confirmation.a() == null || TextUtils.isEmpty(token))
            {
                status = 214;
                return false;
            }
            //无网
            if (!NetworkStatus.isConnected(context))
            {
                DebugLog.warn();
                status = 213;
                return false;
            }
            params = null;
        }
        else
        {
            // Claims the shared slot, or gives up if another single-mode task holds it. A task
            // that already claimed the slot in setSingleMode passes straight through.
            synchronized(LOCK)
            {
                if(current != this)
                {
                    if(current != null)
                    {
                        DebugLog.debug();
                        return false;
                    }
                    current = this;
                }
            }

            //无网
            if (!NetworkStatus.isAvailable(context))
            {
                DebugLog.debug();
                return false;
            }

            // 提取通知参数
            params = DaoManager.getInstance(context).getPendingNotifyDao().loadPending();
            if(params == null)
            {
                DebugLog.debug();
                return false;
            }
            accountId = DaoManager.getInstance(context).getNotifyConfigDao().getNotifyUrl();
            if(TextUtils.isEmpty(accountId))
            {
                DebugLog.notice();
                return false;
            }
            token = params[0];
        }

        // Notify
        new StringBuilder("Nofity:").append(accountId);
        DebugLog.debug();

        // The notify URL is the request target, and the JSON is added with addParam under key o
        // instead of being passed as content.
        HttpRequest request = new HttpRequest(context, accountId, null, false);
        request.setParseJson(true);
        try
        {
            // 组合通知参数
            JSONObject rootObject = new JSONObject();
            if (singleMode)
            {
                rootObject.put("r", params[1]);
                rootObject.put("p", params[2]);
            }
            else
            {
                rootObject.put("r", confirmation.b().toString(4));
                rootObject.put("p", confirmation.a().n().toString(4));
            }
            request.addParam("o", rootObject.toString());
            new StringBuilder("o=").append(rootObject.toString());
            DebugLog.debug();
        } catch (JSONException e)
        {
            status = 215;
            return false;
        }
        //执行
        request.execute();
        // 接收并解析服务器返回数据
        JSONObject responseObject = request.getJsonResult();
        //网络错误
        if (responseObject == null)
        {
            DebugLog.debug();
            status = 216;
            return false;
        }
        else
        {
            try
            {
                status = responseObject.getInt("s");
            }
            catch (JSONException e)
            {
                DebugLog.exception();
                status = 217;
                return false;
            }
        }
        new StringBuilder("Status:").append(status);
        DebugLog.debug();

        // On success, the returned f value updates the band counter. If f is missing, the notify
        // still counts as successful.
        if(CalmenixHelper.isOk(status))
        {
            try
            {
                long flow = responseObject.getLong("f");
                DaoManager.getInstance(context).getUserCounterStore().setBand(flow);
            }
            catch (JSONException e)
            {
                DebugLog.exception();
            }
            return true;
        }
        else if (status == 101)
        {
            // 清空令牌
            DaoManager.getInstance(context).getPendingNotifyDao().remove(token);
        }
        // A rejected reply is always reported as 218, whatever code the server sent. A 101 reply
        // has already had its pending record removed above, so it is not replayed.
        status = 218;
        return false;
    }

    // 设置单一工作模式
    public final void setSingleMode()
    {
        // Claims the shared slot here if it is free, so this task passes the ownership check in
        // doNotify.
        singleMode = true;
        synchronized(LOCK)
        {
            if(current == null)
            {
                current = this;
            }
        }
    }

    // 设置监听
    public final void setListener(SimpleCallback listener)
    {
        if(this.listener != null)
        {
            return;
        }

        this.listener = new WeakReference<>(listener);
    }

    // 获取结果
    public final int getErrorCode()
    {
        return status;
    }

    // 后台执行
    @Override
    protected final Boolean doInBackground(final Object[] params)
    {
        return doNotify();
    }

    // 执行后回调
    @Override
    protected final void onPostExecute(final Boolean result)
    {
        // A single-mode task that never held the slot returns without touching storage or the
        // slot, so it cannot release another task's claim.
        if(singleMode)
        {
            DebugLog.debug();
            synchronized(LOCK)
            {
                if(current != this)
                {
                    return;
                }
            }
        }

        // The token is removed only on success, so failed records stay pending for a later retry.
        if(result)
        {
            // 清空令牌
            DaoManager.getInstance(context).getPendingNotifyDao().remove(token);
        }

        // 并发清理
        if(singleMode)
        {
            // Single mode releases the slot and has no listener callback; normal mode reports to
            // the listener instead.
            synchronized(LOCK)
            {
                current = null;
            }
        }
        else if (listener != null)
        {
            SimpleCallback callback = listener.get();
            if (callback != null)
            {
                if (result)
                {
                    callback.onSuccess();
                }
                else
                {
                    callback.onError();
                }
            }
        }
    }
}
