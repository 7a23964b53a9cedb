// Stand-in for the Kaixin Connect SDK util class: b(String) reads a server response and returns its
// error fields as a Bundle, or null when the response is not an error.
package com.lanterel.connect;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class Util {

    private Util() {
    }

    public static Bundle b(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!json.has("error") && !json.has("error_code")) {
                return null;
            }
            Bundle error = new Bundle();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                error.putString(key, json.optString(key));
            }
            return error;
        } catch (JSONException e) {
            return null;
        }
    }
}
