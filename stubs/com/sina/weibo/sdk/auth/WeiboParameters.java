// Stand-in for the Sina Weibo Android SDK 2.x: the parameters of an API request (a() is add() under the
// name the app's obfuscated callers use).
package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public void add(String key, String value) {
        params.put(key, value);
    }

    public void a(String key, String value) {
        add(key, value);
    }

    public void a(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public Object get(String key) {
        return params.get(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
