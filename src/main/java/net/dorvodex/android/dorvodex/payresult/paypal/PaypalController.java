/*
 * Activity that carries out one PayPal payment and reports its outcome to a static
 * PayCallBackListener. onCreate reads the bill from the launching intent and takes currency,
 * client id and notify URL from the bill's JSON callback. It takes fees, quota and description
 * from intent extras, starts PayPalService with a live configuration, then opens PaymentActivity.
 * onActivityResult logs the result to analytics, calls complete, cancel or fail on the listener,
 * and finishes.
 */
package net.dorvodex.android.dorvodex.payresult.paypal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexPaymentInfo;
import net.dorvodex.android.dorvodex.payresult.PayCallBackListener;
import net.dorvodex.android.dorvodex.payresult.PayType;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONObject;

public class PaypalController extends Activity {

    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final String CONFIG_ENVIRONMENT = "live";
    private String currency = "";
    private String billID = "";
    private String appID = "";
    private String fees = "";
    private String mDescription= "";
    private String callBAckURL = "";
    private String quota = "";
    /**
     * Static and rebuilt in each onCreate; launchPayPalPayment reads it, so it must run after that
     * assignment.
     */
    private static PayPalConfiguration config;
    /**
     * Static so the caller can register it before starting the activity; it stays set for later
     * instances until replaced.
     */
    private static PayCallBackListener mPayCallBackListener;


    public static void setPayCallBackListener(PayCallBackListener payCallBackListener) {
        mPayCallBackListener = payCallBackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a DorvodexPaymentInfo under "paypalListItem"; its
        // callback string is parsed as JSON below.
        DorvodexPaymentInfo mPayItemInfo = (DorvodexPaymentInfo) getIntent().getSerializableExtra("paypalListItem");
        billID = mPayItemInfo.getBillId();

        // If the callback is not valid JSON, the rest of this block is skipped, and currency,
        // appid, fees, description and notify all keep their empty defaults.
        try {
            JSONObject jsonObject = new JSONObject(mPayItemInfo.getCallback());
            currency = jsonObject.optString("currency");
            appID = jsonObject.optString("appid");
            fees = getIntent().getStringExtra("fees");
            quota = getIntent().getStringExtra("quota");
            mDescription = getIntent().getStringExtra("description");
            callBAckURL = jsonObject.optString("notify");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The client id comes from the callback's appid, and card payment is not offered.
        config = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(appID).acceptCreditCards(false);
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
        launchPayPalPayment();
    }
    private void launchPayPalPayment() {
        // fees must be a decimal string such as "9.99". The same amount is both the payment total
        // and the price of its single item, whose SKU is the bill id.
        BigDecimal thingsTOBuy = new BigDecimal(fees);
        PayPalPayment payment = new PayPalPayment(thingsTOBuy, currency, mDescription, PayPalPayment.PAYMENT_INTENT_SALE);
        PayPalItem[] items = {
                new PayPalItem(mDescription, 1, thingsTOBuy, currency, billID),
        };
        payment.items(items);
        Intent intent = new Intent(PaypalController.this, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Used only for analytics: a cancel arrives as resultCode 0 and is logged as "0
            // (RESULT_CANCELED)", and codes outside the three known ones are logged as "Unknown".
            String resultMsg = "Unknown";
            switch (resultCode) {
                case PaymentActivity.RESULT_OK: resultMsg = "RESULT_OK"; break;
                case PaymentActivity.RESULT_CANCELED: resultMsg = "RESULT_CANCELED"; break;
                case PaymentActivity.RESULT_EXTRAS_INVALID: resultMsg = "RESULT_EXTRAS_INVALID"; break;
            }
            Answers.getInstance().logCustom(new CustomEvent("Paypal API")
                    .putCustomAttribute("result", String.format("%s (%s)", resultCode, resultMsg)));
            // Reports completion with an empty bill id instead of the confirmation; the
            // confirmation JSON, when present, goes only to the log.
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    DorvodexLogger.debugAndSave(confirm.toJSONObject().toString());
                }
                DorvodexLogger.debugAndSave("Paypal: " + getString(R.string.Payment_toast_transaction_done));
                if (confirm != null) {
                    confirm.toJSONObject().toString();
                }
                if (mPayCallBackListener != null) {
                    mPayCallBackListener.complete(PayType.PAYPRL, "");
                }
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                DorvodexLogger.debugAndSave("Paypal: " + getString(R.string.Payment_toast_transaction_cancelled));
                if (mPayCallBackListener != null) {
                    mPayCallBackListener.cancel(PayType.PAYPRL);
                }
                Toast.makeText(getApplicationContext(), getString(R.string.Payment_toast_transaction_cancelled),
                        Toast.LENGTH_LONG).show();
                finish();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                if (mPayCallBackListener != null) {
                    mPayCallBackListener.fail(PayType.PAYPRL, "");
                }
                DorvodexLogger.debugAndSave("Paypal: " + getString(R.string.Payment_toast_transaction_failed));
                Toast.makeText(getApplicationContext(), getString(R.string.Payment_toast_transaction_failed),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
