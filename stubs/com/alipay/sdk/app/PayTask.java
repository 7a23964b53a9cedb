// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). No payment is made: pay() answers
// "resultStatus={6001};memo={..};result={}" (cancelled by the user), or 4000 (order failed) for an empty order.
// Only a test may make it answer paid, through answerPaidForTests(true): then it answers 9000 with an
// alipay_trade_app_pay_response built from the order's biz_content.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask {

    private static volatile boolean answerPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: true makes the following payments answer paid, false restores "cancelled". */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return format("4000", "Order payment failed", "");
        }
        if (!answerPaid) {
            return format("6001", "Payment cancelled by the user", "");
        }
        try {
            return format("9000", "", paidResponse(orderInfo).toString());
        } catch (JSONException e) {
            return format("4000", "Order payment failed", "");
        }
    }

    private static String format(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    private static JSONObject paidResponse(String orderInfo) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("code", "10000");
        response.put("msg", "Success");
        String appId = null;
        JSONObject biz = null;
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = decode(pair.substring(eq + 1));
            if ("app_id".equals(key)) {
                appId = value;
            } else if ("biz_content".equals(key)) {
                try {
                    biz = new JSONObject(value);
                } catch (JSONException e) {
                    biz = null;
                }
            }
        }
        if (appId != null) {
            response.put("app_id", appId);
        }
        if (biz != null) {
            response.put("out_trade_no", biz.optString("out_trade_no"));
            response.put("total_amount", biz.optString("total_amount"));
        }
        response.put("trade_no", UUID.randomUUID().toString().replace("-", ""));
        JSONObject result = new JSONObject();
        result.put("alipay_trade_app_pay_response", response);
        return result;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
