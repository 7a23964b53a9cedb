/*
 * Process-wide holder of one integer UI state, guarded by a single lock. Listeners are called on
 * the caller's thread while that lock is held: in registration order on each setState, and once
 * with the current value when added.
 */
package cc.calmenix.ui.state;

import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class UiStateManager {
    private static final Object lock = new Object();
    /**
     * 0 until the first setState call.
     */
    private static int state = 0;
    private static List<StateListener> listeners = new ArrayList<>();

    public static int getState() {
        synchronized (lock) {
            return state;
        }
    }

    public static void setState(int v) {
        new StringBuilder("UiButtonState:").append(v);
        DebugLog.info();

        synchronized (lock) {
            // Assignment and notification happen under the same lock, so every listener sees the
            // new value before any other thread can read or change it.
            state = v;

            // Notify
            for (StateListener listener : listeners)
                listener.onStateChanged(state);
        }
    }

    public static void addListener(StateListener listener) {
        synchronized (lock) {
            // A duplicate registration is ignored; a new listener immediately receives the current
            // state.
            if (listeners.contains(listener)) return;

            listeners.add(listener);
            listener.onStateChanged(state);
        }
    }

    public static void removeListener(StateListener listener) {
        synchronized (lock) {
            // Removing a listener that was never added does nothing.
            if (!listeners.contains(listener)) return;

            listeners.remove(listener);
        }
    }
}
