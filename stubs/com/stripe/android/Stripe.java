// Stand-in for the Stripe Android SDK (com.stripe.android). No card is charged and no token is made: createToken
// answers onError (on the main thread) for every card. Only a test may make it answer paid, through
// answerPaidForTests(true): then a valid card gets onSuccess with a token id made on this device.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;

public class Stripe {

    private static volatile boolean answerPaid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String publishableKey;

    /** The key must be a publishable key ("pk_..."), as the SDK requires. */
    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null || publishableKey.trim().length() == 0) {
            throw new IllegalArgumentException("Invalid Publishable Key: You must use a valid publishable key to create a token.");
        }
        if (publishableKey.startsWith("sk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key: You are using a secret key to create a token, instead of the publishable one.");
        }
        this.publishableKey = publishableKey;
    }

    /** For tests only: true makes the following token requests succeed, false restores the error. */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        if (callback == null) {
            throw new RuntimeException("Required Parameter: 'callback' is required to use the created token and handle errors");
        }
        final Exception error;
        final Token token;
        if (card == null || !card.validateCard()) {
            error = new IllegalArgumentException("Your card's details are invalid.");
            token = null;
        } else if (!answerPaid) {
            error = new IllegalStateException("Card payments are not available in this build.");
            token = null;
        } else {
            error = null;
            token = new Token("tok_" + randomId());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    private static String randomId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
