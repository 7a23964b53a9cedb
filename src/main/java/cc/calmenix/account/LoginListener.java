/*
 * Receives LoginTask outcomes: onBound at start, then onDone or onError with a code.
 */
package cc.calmenix.account;

public interface LoginListener {
	public void onBound();
	
	public void onDone();
	
	public void onError(int error);
}
