/*
 * Receives the vertical swipe direction that ScrollListView detects on touch up.
 */
package cc.calmenix.ui.accelerator;

public interface OnScrollEventListener {
    public void onScrollUp();
    public void onScrollDown();
}
