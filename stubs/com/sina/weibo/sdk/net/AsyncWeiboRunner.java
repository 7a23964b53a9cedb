// Stand-in for the Sina Weibo Android SDK 2.x request runner (a() is request() under the name the app's
// obfuscated callers use). No network: every request ends with onIOException on the main thread, as a
// request to an unreachable server does. Bad arguments are refused with onError.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;

public class AsyncWeiboRunner {

    private AsyncWeiboRunner() {
    }

    public static void request(final String url, final WeiboParameters params, final String httpMethod,
            final RequestListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url) || params == null
                        || !("GET".equals(httpMethod) || "POST".equals(httpMethod))) {
                    listener.onError(new WeiboException("Invalid request: url, parameters and GET/POST are required"));
                } else {
                    listener.onIOException(new IOException("Weibo server unreachable: " + url));
                }
            }
        });
    }

    public static void a(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        request(url, params, httpMethod, listener);
    }
}
