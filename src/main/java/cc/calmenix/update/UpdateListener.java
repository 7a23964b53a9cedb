/*
 * Receives the outcome of an UpdateChecker run.
 */
package cc.calmenix.update;

public interface UpdateListener {
    void onResult(Boolean hasUpdate);
}
