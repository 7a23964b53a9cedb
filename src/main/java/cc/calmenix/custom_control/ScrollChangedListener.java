/*
 * Callback contract for receiving a scroll view's two new scroll coordinates.
 */
package cc.calmenix.custom_control;

public interface ScrollChangedListener{
    void onScrollChanged(int l, int t);
}
