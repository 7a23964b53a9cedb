// Stand-in for the Kaixin Connect SDK (com.lanterel.connect.Kaixin), with the names the app's obfuscated
// callers use: a() / getInstance() the instance, a(Activity, String[], KaixinAuthListener) authorize,
// a(Context, String, Bundle, Map) a REST request. Sign-in is not rebuilt and there is no network: the
// authorisation reports failure and a request throws IOException, as when the server can't be reached.
package com.lanterel.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanterel.connect.listener.KaixinAuthListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

public class Kaixin {
    private static final Kaixin INSTANCE = new Kaixin();

    private String accessToken;

    private Kaixin() {
    }

    public static Kaixin a() {
        return INSTANCE;
    }

    public static Kaixin getInstance() {
        return INSTANCE;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void a(Activity activity, String[] permissions, final KaixinAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthFailed();
            }
        });
    }

    /** path: the API path below the server root, starting with "/"; files: name to InputStream, or null. */
    public String a(Context context, String path, Bundle params, Map<String, Object> files) throws IOException {
        if (path == null || !path.startsWith("/")) {
            throw new MalformedURLException("Invalid API path: " + path);
        }
        if (params == null) {
            throw new IllegalArgumentException("params must not be null");
        }
        throw new IOException("Kaixin server unreachable");
    }
}
