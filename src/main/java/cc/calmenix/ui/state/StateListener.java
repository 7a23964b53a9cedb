/*
 * Callback that UiStateManager calls with the state value on every setState and once when the
 * listener is added.
 */
package cc.calmenix.ui.state;

public interface StateListener {
    void onStateChanged(int state);
}
