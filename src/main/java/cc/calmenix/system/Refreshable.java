/*
 * Declares a single no-argument callback, refresh(), for objects that can be told to refresh.
 */
package cc.calmenix.system;

public interface Refreshable {
	public void refresh();
}
