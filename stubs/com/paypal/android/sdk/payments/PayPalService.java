// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): the service the app starts with its
// configuration. It keeps the configuration for PaymentActivity; no connection is made.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    private static volatile PayPalConfiguration configuration;

    static PayPalConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PayPalConfiguration config = intent.getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION);
            if (config != null) {
                configuration = config;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
