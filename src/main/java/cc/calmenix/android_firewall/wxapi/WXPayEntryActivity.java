/*
 * Receives WeChat SDK callbacks and turns WeChat Pay results into toasts and listener calls.
 * onCreate and onNewIntent pass each incoming intent to the SDK's handleIntent, which delivers
 * responses to onResp. onResp logs every response, and for pay responses it shows a toast and
 * reports to the listener held by WechatPayApi. It then finishes the activity.
 */
package cc.calmenix.android_firewall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.pay.PayDetail;
import cc.calmenix.pay.ServiceTypeObject;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.dorvodex.android.dorvodex.payresult.PayCallBackListener;
import net.dorvodex.android.dorvodex.payresult.PayType;
import net.dorvodex.android.dorvodex.payresult.wechat.WechatPayApi;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private WechatPayApi wechatApi;
    /**
     * Taken from WechatPayApi and may be null, so every call on it is guarded.
     */
    private PayCallBackListener payCallBackListener;

    // The predecessor's WeChat payment in progress (PayNBActivity), read back by PayHandler.
    static final Object lock = new Object();
    static ServiceTypeObject pendingService = null;
    static PayDetail pendingResult = null;

    /**
     * Both values are written under the one lock, so a reader that also holds it sees a matching
     * pair.
     */
    public static void setPendingPayment(ServiceTypeObject service, PayDetail detail) {
        synchronized (lock) {
            pendingService = service;
            pendingResult = detail;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wechatApi = WechatPayApi.getInstance(this);
        wechatApi.getAPI().handleIntent(getIntent(), this);
        payCallBackListener = wechatApi.getPayCallBackListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wechatApi.getAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String resultCode = String.valueOf(resp.errCode);
        String resultMsg = resp.errStr;
        // The attribute reads as code then message; for example, errCode -2 with no errStr gives
        // "-2 (null)".
        Answers.getInstance().logCustom(new CustomEvent("WeChat API").putCustomAttribute("result", String.format("%s (%s)", resultCode, resultMsg)));
        // Fetched again so the current listener is used, also when onResp runs inside the
        // handleIntent call in onCreate before the field has been set.
        payCallBackListener = WechatPayApi.getInstance(this).getPayCallBackListener();
        DorvodexLogger.debugAndSave("WeChatPay code: " + resp.errCode + " Resp: "  + resp.toString());
        // Only pay responses reach the toast and listener; any other type is logged and the
        // activity finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 is success, -2 a user cancel and -5 an unsupported request, as in the WeChat SDK
            // error codes; any other code counts as a failure.
            if (resp.errCode == 0) {
                Toast.makeText(this, getString(R.string.Payment_toast_transaction_done), Toast.LENGTH_SHORT).show();
                if (payCallBackListener != null) {
                    payCallBackListener.complete(PayType.WECHAT, resp.toString());
                }
            } else if (resp.errCode == -2) {
                Toast.makeText(this, getString(R.string.Payment_toast_transaction_cancelled), Toast.LENGTH_SHORT).show();
                if (payCallBackListener != null) {
                    payCallBackListener.cancel(PayType.WECHAT);
                }
            } else if (resp.errCode == -5) {
                Toast.makeText(this, getString(R.string.WeChat_not_Support), Toast.LENGTH_SHORT).show();
                if (payCallBackListener != null) {
                    payCallBackListener.noSupport(PayType.WECHAT, getString(R.string.WeChat_not_Support));
                }
            } else {
                String messgae = getString(R.string.Payment_toast_transaction_failed);
                if (resp.errStr != null) {
                    // The toast adds the SDK's error text after a space, while the listener below
                    // gets an empty string.
                    messgae = getString(R.string.Payment_toast_transaction_failed) + " " + resp.errStr;
                }
                Toast.makeText(this, messgae, Toast.LENGTH_SHORT).show();
                if (payCallBackListener != null) {
                    payCallBackListener.fail(PayType.WECHAT, "");
                }
            }
        }
        // Finishes for every response, whatever its type or code.
        finish();
    }
}
