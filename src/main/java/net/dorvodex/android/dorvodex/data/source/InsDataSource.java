/*
 * Contract for loading an InsItem for a given lineBrand through a callback, marking the loaded
 * item stale, and saving raw JSON for a lineBrand.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;

import org.json.JSONObject;

public interface InsDataSource {

    interface LoadInsListCallback {
        void onInsListLoadSuccess(InsItem insItem);
        /**
         * A failure carries a status code, the response body and an optional JSON object.
         */
        void onInsListLoadFailed(int statusCode, String respBody, @Nullable JSONObject exception);
    }

    void loadInsList(@NonNull LoadInsListCallback callback, int lineBrand);
    void refreshInsList();
    void updateInsList(@NonNull String originJson, int insLineBrand);
}
