// Stand-in for Umeng in-app messages (com.umeng.message.inapp): no card messages come from a server here, so a card
// request reports at once (on the main thread) that the card is closed.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InAppMessageManager {

    private static InAppMessageManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugMode;

    private InAppMessageManager() {
    }

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppMessageManager();
        }
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void showCardMessage(Activity activity, String label, final IUmengInAppMsgCloseCallback callback) {
        if (debugMode) {
            Log.d("InAppMessageManager", "no card message for " + label);
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onColse();
                }
            });
        }
    }
}
