/*
 * Callbacks CommandConnector and CommandReader make to report connection-level events.
 */
package cc.calmenix.network.connector;

public interface ConnectionListener {
    void onVersion(String msg);

    void onReaderClosed(boolean disconnected);

    void onDirectoryChanged();

    void onSocketEvent(int state);
}
