/*
 * Callbacks that share components use to report the stages of a share, each keyed by an integer
 * share type.
 */
package cc.calmenix.ui.share;

public interface ShareListener {

    void onCancelled(int shareType);
    void onFailed(int shareType);
    void onLaunched(int shareType);
    void onPrepared(int shareType);
    void onRetry(int shareType);
    void onSucceeded(int shareType);

}
