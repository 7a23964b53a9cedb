/*
 * Receives the integer status that StatusFetchTask reports after its fetch completes.
 */
package cc.calmenix.promotion;

public interface StatusListener {
    void onStatusReceived(int status);
}
