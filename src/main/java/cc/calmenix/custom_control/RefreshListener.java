/*
 * Single no-argument callback; GridRefreshListener implements it to hide the grid's app name.
 */
package cc.calmenix.custom_control;

public interface RefreshListener {
    void onRefresh();
}
