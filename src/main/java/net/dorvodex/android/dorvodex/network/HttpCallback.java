/*
 * Callback contracts for HTTP requests: one receives the raw OkHttp Response, the other a parsed
 * JSONObject; both report failures with an id.
 */
package net.dorvodex.android.dorvodex.network;

import okhttp3.Response;

import org.json.JSONObject;

public interface HttpCallback {
    interface Callback {
        void onFailure(int id, Exception e);

        void onResponse(Response response);
    }

    interface JsonCallback {
        void onFailure(int id, Exception e);
        void onResponse(JSONObject jsonObject);
    }

}
