/*
 * Process-wide store of log lines: appendLog adds a line, getLog joins all lines, and clearLog
 * empties the list. The line list and the listener list have separate locks, so they are guarded
 * independently.
 */
package cc.calmenix.network.accelerator;

import java.util.ArrayList;

public final class LogBuffer {
    private static LogBuffer instance = null;
    private final Object lock = new Object();
    private final Object logLock = new Object();
    private ArrayList<android.support.v7.app.a_2> listeners = new ArrayList<android.support.v7.app.a_2>();
    private ArrayList<String> logLines = new ArrayList<String>();

    private LogBuffer() {
    }

    public static synchronized LogBuffer getInstance() {
        if (instance == null)
            instance = new LogBuffer();
        return instance;
    }

    public final void appendLog(String line) {
        synchronized (logLock) {
            logLines.add(line);
        }
        synchronized (lock) {
            for (Object listener : listeners) {
            }
        }
    }

    public final String getLog() {
        // With no lines the result is empty; otherwise every line, the last one included, ends in
        // a newline.
        String r = "";
        synchronized (logLock) {
            for (String line : logLines) {
                r += line + "\n";
            }
        }
        return r;
    }

    public final void clearLog() {
        synchronized (logLock) {
            logLines.clear();
        }
    }
}
