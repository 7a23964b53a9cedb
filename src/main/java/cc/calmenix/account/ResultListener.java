/*
 * Receives BindTask outcomes: onBound at start, then onDone or onError with a code.
 */
package cc.calmenix.account;

public interface ResultListener {
	public void onError(int err);
	public void onBound();
	public void onDone();
}
