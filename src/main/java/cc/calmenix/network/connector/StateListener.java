/*
 * Callbacks handleListenerCommand makes for Idle, Auth and FlowO commands.
 */
package cc.calmenix.network.connector;

public abstract interface StateListener {
    void onIdle();

    void onAuthResult(int result);

    void onFlowOverflow();
}
