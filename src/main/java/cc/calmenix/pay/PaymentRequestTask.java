/*
 * Requests an order from the buy URL for one weight and stores what the reply grants. The integer
 * passed to execute becomes the w field, and type and duration come from the constructor. The
 * reply's s code adjusts TimerDao flags. On acceptance, the band and nb counters are written, a
 * PayDetail is built, and for type 1 the JSON payload in o is kept. Callers read getResultCode,
 * getPayload and getDetail after onPostExecute, which calls onFinish or onCancel on the
 * PaymentCallback.
 */
package cc.calmenix.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.internal.CalmenixHelper;

import cc.calmenix.database.DaoManager;
import cc.calmenix.database2.UserCounterStore;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentRequestTask extends AsyncTask<Integer, Object, Boolean>
{
    // 相关变量
    private Context context;
    private WeakReference<PaymentCallback> listener;
    private int type;
    private int resultCode;
    private int duration;
    private JSONObject payload;
    private PayDetail detail = null;

    // 构造
    public PaymentRequestTask(Context context, int type, int duration, int category)
    {
        this.context = context.getApplicationContext();
        this.listener = null;
        // 255 stays until a status is read; after that it is -1 for an unregistered device, the
        // server's code, or a local code remapped below.
        this.resultCode = 255;
        this.type = type;
        this.duration = duration;
        this.payload = null;
    }

    // 支付请求
    private Boolean requestPayment(Integer... weights)
    {
        // 请求参数
        AccountGenerator generator = AccountGenerator.getInstance(context);
        if (!generator.isRegistered())
        {
            resultCode = -1;
            return false;
        }
        try
        {
            // Only the first execute argument is used as the weight; the session key is converted
            // to an integer for field i.
            String content = PayParams.buildPayParams(Integer.valueOf(generator.getSessionKey()), type, weights[0], duration);
            new StringBuilder("pay params:").append(content);
            DebugLog.info();
            HttpRequest request = new HttpRequest(context, UrlConfig.buyUrl, null, false);
            request.setContent(content);
            request.setParseJson(true);
            request.execute();

            // 解析接收到的 JSON 数据
            JSONObject rootObject = request.getJsonResult();
            if (rootObject == null)
            {
                return false;
            }
            else
            {
                resultCode = rootObject.getInt("s");
            }

            // Some codes adjust cached timers before the success check. 101 and 105 clear service
            // and channel data, while 1 and 103 mark account info stale so the next
            // AccountRefreshTask run fetches it again.
            switch(resultCode)
            {
                case 101:
                    DaoManager.getInstance(context).getTimerDao().clearService();
                    break;

                case 105:
                    DaoManager.getInstance(context).getTimerDao().clearChannel();
                    break;

                case 1:
                case 103:
                    DaoManager.getInstance(context).getTimerDao().setInfoFlag(false);
                    break;
                default:
                    break;
            }
            // Code 1 returns success at once, without storing counters or building a detail, so
            // getDetail stays null.
            if (resultCode == 1)
            {
                return true;
            }
            else
            {
                // A rejected 104 becomes 204. Other rejected codes are kept if
                // CalmenixHelper.isShownError accepts them, otherwise they become 205.
                if (!CalmenixHelper.isOk(resultCode))
                {
                    if (resultCode == 104)
                    {
                        resultCode = 204;
                    }
                    else
                    {
                        if(!CalmenixHelper.isShownError(resultCode))
                        {
                            resultCode = 205;
                        }
                    }
                    return false;
                }
            }

            UserCounterStore counter = DaoManager.getInstance(context).getUserCounterStore();
            long flow = rootObject.getLong("f");
            counter.setBand(flow);
            int bonus = rootObject.getInt("a");
            counter.setNb(bonus);
            detail = new PayDetail(context, rootObject);

            // resultCode is set to 205 first, so a missing or invalid o string leaves 205 behind
            // when the JSONException returns false. If parsing succeeds, it becomes 0.
            if(type == 1)
            {
                resultCode = 205;
                payload = new JSONObject(rootObject.getString("o"));
                resultCode = 0;
            }

            // Account info is marked fresh only after the counters and detail are stored.
            DaoManager.getInstance(context).getTimerDao().setInfoFlag(true);
        }
        catch (JSONException e)
        {
            DebugLog.exception();
            return false;
        }
        return true;
    }

    // 获取结果
    public final int getResultCode()
    {
        return resultCode;
    }

    // 设置监听
    public final void setListener(PaymentCallback listener)
    {
        // The first listener wins; later calls are ignored.
        if(this.listener != null)
        {
            return;
        }

        this.listener = new WeakReference<>(listener);
    }

    // 获取监听
    private PaymentCallback getListener()
    {
        return listener == null ? null : listener.get();
    }

    // 获取负载
    public final JSONObject getPayload()
    {
        return payload;
    }

    // 获取详情
    public final PayDetail getDetail()
    {
        return detail;
    }

    // 后台执行
    @Override
    protected final Boolean doInBackground(final Integer... params)
    {
        return requestPayment(params);
    }

    // 预执行回调
    @Override
    protected final void onPreExecute()
    {
        PaymentCallback listener = getListener();
        if(listener != null)
        {
            listener.onOrderStarted();
        }
    }

    // 执行后回调
    @Override
    protected final void onPostExecute(final Boolean result)
    {
        PaymentCallback listener = getListener();
        if(listener != null)
        {
            if (result)
            {
                listener.onFinish();
            }
            else
            {
                listener.onCancel();
            }
        }
    }
}
