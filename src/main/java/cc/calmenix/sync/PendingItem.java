package cc.calmenix.sync;

/**
 * One row of _p_ch: a package change waiting to be pushed (time _a, package _b, label _c,
 * kind _d: 1 installed, 2 uninstalled).
 */
public class PendingItem {
	public long timestamp;
	public String packageName;
	public String label;
	public int lastUsed;
}
