// Stand-in for the Kaixin Connect SDK: runs requests off the caller's thread. No network: a login reports
// the unreachable server to its listener (onException); without a listener nothing is reported.
package com.lanterel.connect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanterel.connect.exception.KaixinError;
import com.lanterel.connect.listener.AsyncKaixinListener;

import java.io.IOException;

public class AsyncKaixin {
    private final Kaixin kaixin;

    public AsyncKaixin(Kaixin kaixin) {
        this.kaixin = kaixin;
    }

    public void login(Context context, final Bundle params, final AsyncKaixinListener listener, Object state) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (params == null || params.getString("username") == null || params.getString("password") == null) {
                    listener.onKaixinError(new KaixinError("username and password are required"));
                } else {
                    listener.onException(new IOException("Kaixin server unreachable"));
                }
            }
        });
    }
}
