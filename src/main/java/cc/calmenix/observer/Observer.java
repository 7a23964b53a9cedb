/*
 * Callback type whose accept is called by ObserverRegistry.notifyObservers, which does not check
 * the result.
 */
package cc.calmenix.observer;

public interface Observer {
	public boolean accept();
}
