package cc.calmenix.pay.alipay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alipay.android.app.sdk.a_2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The predecessor's Alipay payment: the SDK's answer string reaches the right PayCallback method. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalmenixAlipayPaymentTest {

    private final StringBuilder outcome = new StringBuilder();

    @After
    public void restoreSdk() {
        a_2.answerPaidForTests(false);
    }

    private String pay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject params = new JSONObject();
        for (String f : new String[] {"service", "partner", "_input_charset", "sign_type", "notify_url",
                "out_trade_no", "subject", "payment_type", "seller_id", "total_fee", "body", "sign"}) {
            params.put(f, f + "-value");
        }
        AlipayRequest request = new AlipayRequest(activity, params);
        PayCallback callback = new PayCallback() {
            @Override public void onPaymentSucceeded() { outcome.append("paid"); }
            @Override public void onFailure(String s) { outcome.append("failure:").append(s); }
            @Override public void onError(String s) { outcome.append("error:").append(s); }
        };
        request.setCallback(callback);
        request.pay();
        long end = System.currentTimeMillis() + 5000;
        while (outcome.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return outcome.toString();
    }

    @Test
    public void paidAnswerCallsPaymentSucceeded() throws Exception {
        a_2.answerPaidForTests(true);
        assertEquals("paid", pay());
    }

    @Test
    public void cancelledAnswerCallsFailureWithAlipayMemo() throws Exception {
        assertEquals("failure:Payment cancelled by the user", pay());
    }
}
