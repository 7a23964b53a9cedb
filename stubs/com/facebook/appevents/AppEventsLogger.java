// Stand-in for the Facebook Android SDK 4.x app events (analytics): nothing is sent, calls only return.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
    }
}
