/*
 * Callback that LoadAppsTask runs on the main thread after AppManager.initialize has finished.
 */
package cc.calmenix.appmanager;

/**
 基本请参考类{@link LoadAppsTask}说明.
 */
public interface AppLoadListener {
	public abstract void onLoadFinished();
}
