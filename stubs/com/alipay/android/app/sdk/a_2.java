// Stand-in for the old Alipay SDK (com.alipay.android.app.sdk, obfuscated names as the app calls them:
// a_2(Activity, Handler), a(boolean), String a(String) = pay). No payment is made: a(String) answers
// "resultStatus={6001};memo={..};result={}" (cancelled), or 4000 for an empty request. Only a test may make it
// answer paid, through answerPaidForTests(true): then it answers 9000 with the request and success="true".
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

public class a_2 {

    private static volatile boolean answerPaid;

    private final Activity activity;
    private final Handler handler;
    private boolean showLoading;

    public a_2(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /** For tests only: true makes the following payments answer paid, false restores "cancelled". */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    /** Whether the SDK shows its loading view. */
    public void a(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /** Pays the signed request string. */
    public String a(String request) {
        if (TextUtils.isEmpty(request)) {
            return format("4000", "Order payment failed", "");
        }
        if (!answerPaid) {
            return format("6001", "Payment cancelled by the user", "");
        }
        return format("9000", "", request + "&success=\"true\"");
    }

    private static String format(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
