// Stand-in for Gson (com.google.gson), obfuscated name of its Gson class as the vendored Digits pieces call it;
// the work is done by a real Gson built by com.google.a.q.
package com.google.a;

import com.google.gson.Gson;

public class j {
    private final Gson gson;

    j(Gson gson) {
        this.gson = gson;
    }

    /** fromJson. */
    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /** toJson. */
    public String a(Object src) {
        return gson.toJson(src);
    }
}
