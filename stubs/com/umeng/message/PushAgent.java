// Stand-in for Umeng push (com.umeng.message): registration makes a device token on this device (kept in
// SharedPreferences), aliases are kept locally, and deliverMessage hands a message to the registered
// message handler the way the SDK's push receiver does. No network.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.umeng.message.entity.UMessage;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class PushAgent {

    private static final String PREFS = "umeng_push_standin";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private boolean debugMode;
    private int displayNotificationNumber;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new PushAgent(app != null ? app : context);
            // The push SDK starts its networking library with the application context.
            anet.channel.util.Utils.context = instance.context;
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setDisplayNotificationNumber(int number) {
        this.displayNotificationNumber = number;
    }

    /** Makes (once) and reports the device token; the callback runs on the main thread. */
    public void register(final IUmengRegisterCallback callback) {
        final String token = getRegistrationId();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        }
    }

    /** The device token, made on first use: 33 random bytes as 44 URL-safe Base64 characters. */
    public synchronized String getRegistrationId() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[33];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** Hands a received message to the message handler, as the SDK's push receiver does. */
    public void deliverMessage(UMessage msg) {
        messageHandler.handleMessage(context, msg);
    }

    /** Adds the alias to those of its type. */
    public void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        setAlias(alias, aliasType, false, callback);
    }

    /** Makes the alias the only one of its type. */
    public void addExclusiveAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        setAlias(alias, aliasType, true, callback);
    }

    private void setAlias(String alias, String aliasType, boolean exclusive, final UTrack.ICallBack callback) {
        final boolean ok;
        final String message;
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(aliasType)) {
            ok = false;
            message = "alias or alias type is empty";
        } else {
            synchronized (this) {
                SharedPreferences prefs = prefs();
                String key = "alias_" + aliasType;
                Set<String> aliases = exclusive ? new HashSet<String>()
                        : new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
                aliases.add(alias);
                prefs.edit().putStringSet(key, aliases).apply();
            }
            ok = true;
            message = aliasType + ":" + alias;
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMessage(ok, message);
                }
            });
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
