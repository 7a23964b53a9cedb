package net.dorvodex.android.dorvodex.data;

import android.util.Pair;
import java.util.List;

/**
 * Server dialog ("dialog": {"title", "desc", "buttons": [{"text", "url"}]}), filled by Parser.parseDialog.
 */
public class DialogInfo {

    // 标题 / title
    private String title;
    // dialog text
    private String description;
    // buttons: first = text, second = url ("" just dismisses)
    private List<Pair<String, String>> buttonList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Pair<String, String>> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<Pair<String, String>> buttonList) {
        this.buttonList = buttonList;
    }
}
