package cc.calmenix.promotion;

/**
 * Callback from StartupTask, delivered on the thread that created the task.
 */
public interface ReadyListener {

    /**
     * Called once the apps and promotions have been loaded.
     */
    void onDelayElapsed();

}
