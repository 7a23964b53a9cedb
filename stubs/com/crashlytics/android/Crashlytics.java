// Stand-in for Crashlytics (com.crashlytics.android): a Fabric kit that keeps the user keys locally; no reports are sent.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.d(TAG, "user identifier: " + identifier);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.d(TAG, "user email: " + email);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.d(TAG, "user name: " + name);
    }
}
