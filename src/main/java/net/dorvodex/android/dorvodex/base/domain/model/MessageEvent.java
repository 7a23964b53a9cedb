/*
 * Immutable holder for one string, read back through getShow.
 */
package net.dorvodex.android.dorvodex.base.domain.model;

public class MessageEvent {
    private final String mShow;


    public MessageEvent(String s) {
        mShow = s;
    }

    public String getShow() {
        return mShow;
    }
}
