// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): the payment screen. No payment is
// made: a processable payment finishes with RESULT_CANCELED (the user backed out), a missing or unprocessable one
// with RESULT_EXTRAS_INVALID. Only a test may make it answer paid, through answerPaidForTests(true): then it
// finishes with RESULT_OK and a PaymentConfirmation (approved, with a payment id made on this device).
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    private static volatile boolean answerPaid;

    /** For tests only: true makes the following payments answer paid, false restores "cancelled". */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (payment == null || !payment.isProcessable()) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (!answerPaid) {
            setResult(RESULT_CANCELED);
        } else {
            PayPalConfiguration config = getIntent().getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
            if (config == null) {
                config = PayPalService.getConfiguration();
            }
            String environment = config != null ? config.getEnvironment() : "live";
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String paymentId = "PAY-" + UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(Locale.US);
            ProofOfPayment proof = new ProofOfPayment(paymentId, "approved", iso.format(new Date()),
                    payment.getPaymentIntent());
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(environment, payment, proof));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
