/*
 * Turns the optional dialog object of a server reply into a DialogInfo with a title, a description
 * and an ordered list of text and url button pairs, or gives null when there is nothing to build.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.data.DialogInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Parser {

    /**
     * Returns null if the reply has no dialog key, or if dialog or any button entry is not a JSON
     * object; a missing or non-array buttons value gives an empty button list, and missing strings
     * become empty.
     */
    @Nullable
    static DialogInfo parseDialog(final JSONObject resJson) {
        DialogInfo dialogInfo;
        if (!resJson.has("dialog")) {
            dialogInfo = null;
        } else {
            try {
                JSONObject jsonDialog = resJson.getJSONObject("dialog");
                String title = jsonDialog.optString("title");
                String desc = jsonDialog.optString("desc");
                JSONArray jsonButtons = jsonDialog.optJSONArray("buttons");
                List<Pair<String, String>> buttons = new ArrayList<>();
                for (int i = 0; jsonButtons != null && i < jsonButtons.length(); ++i) {
                    JSONObject jsonButton = jsonButtons.getJSONObject(i);
                    String text = jsonButton.optString("text");
                    String url = jsonButton.optString("url");
                    Pair<String, String> button = new Pair<>(text, url);
                    buttons.add(button);
                }

                dialogInfo = new DialogInfo();
                dialogInfo.setTitle(title);
                dialogInfo.setDescription(desc);
                dialogInfo.setButtonList(buttons);
            } catch (JSONException e) {
                dialogInfo = null;
            }
        }
        return dialogInfo;
    }
}
