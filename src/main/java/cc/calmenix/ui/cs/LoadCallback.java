/*
 * Receives a load's start, then either success or an integer error status.
 */
package cc.calmenix.ui.cs;

public interface LoadCallback {

	void onLoadStarted();
	
	void onError(int error);
	
	void onSuccess();

}
