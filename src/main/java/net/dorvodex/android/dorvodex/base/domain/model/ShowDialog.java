/*
 * Serializable data holder for a dialog: a title, a description and a list of buttons, each button
 * carrying its own text and URL, all filled through setters. Every field stays null until its
 * setter is called, and getButtonList returns the stored list itself rather than a copy.
 */
package net.dorvodex.android.dorvodex.base.domain.model;

import java.io.Serializable;
import java.util.List;

public class ShowDialog implements Serializable {
    private String mTitle;
    private String mDesc;
    private List<Buttons> mButtonList;

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public void setButtonList(List<Buttons> buttonList) {
        this.mButtonList = buttonList;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public List<Buttons> getButtonList() {
        return mButtonList;
    }

    /**
     * Also Serializable, so that a ShowDialog holding a button list can be serialized whole; the
     * list implementation passed to setButtonList must be serializable too.
     */
    public static class Buttons implements Serializable {

        private String mText;
        private String mUrl;

        public void setText(String text) {
            this.mText = text;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        public String getText() {
            return mText;
        }

        public String getUrl() {
            return mUrl;
        }

    }

}
