/*
 * Runs an Alipay payment for an order string and reports the outcome to a weakly held listener.
 * pay starts a worker thread for the blocking PayTask call, and that thread posts the raw result
 * to payResultHandler. The handler logs the result to analytics and to the app log, then maps the
 * status code to a listener call. setOnRespListener must be called before the result arrives,
 * because the handler dereferences the reference it sets.
 */
package net.dorvodex.android.dorvodex.payresult.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.lang.ref.WeakReference;

import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayResult {

    private static final int SDK_PAY_FLAG = 1;
    private Activity mHostActivity;
    /**
     * Held weakly, so the listener can be collected while a payment is pending; callers must keep
     * their own strong reference to receive the result.
     */
    private WeakReference<AliPayResponseListener> mResponseListener;

    public AliPayResult(Activity context){
        mHostActivity = context;
    }

    public void pay(String callBack) {
        final String orderInfo = callBack;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mHostActivity);
                // Blocks until the user finishes the Alipay flow, which is why it runs off the
                // calling thread.
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payResultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler payResultHandler = new Handler() {
        @SuppressWarnings({ "unused", "deprecation" })
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatusCode = payResult.getResultStatus();
                    String resultMsg = "";
                    // The message is used only for analytics. If the result is not JSON or lacks
                    // the response object, resultMsg stays empty, so a status of 6001 is logged as
                    // "6001 ()".
                    try {
                        JSONObject payResJson = new JSONObject(payResult.getResult())
                                .optJSONObject("alipay_trade_app_pay_response");
                        if (payResJson != null) {
                            resultMsg = payResJson.optString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("Alipay API")
                            .putCustomAttribute("result", String.format("%s (%s)", resultStatusCode, resultMsg)));

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    AliPayResponseListener responseListener = mResponseListener.get();
                    DorvodexLogger.debugAndSave("AliPay code: " + resultStatusCode + " resp: " + payResult.toString());
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (responseListener != null) {
                            responseListener.onRespPaySucceed(payResult.toString());
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")){
                        if (responseListener != null) {
                            responseListener.onRespPayFailed("cancel");
                        }
                    } else {
                        if (responseListener != null) {
                            responseListener.onRespPayFailed("fail");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void setOnRespListener(AliPayResponseListener listener) {
        mResponseListener = new WeakReference<>(listener);
    }
}
