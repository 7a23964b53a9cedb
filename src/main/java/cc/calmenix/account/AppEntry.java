/*
 * Pairs an item string with an integer mode; BindTask builds these with mode 1 or 0.
 */
package cc.calmenix.account;

public final class AppEntry {
	public String item;
	public int mode;
	
	public AppEntry(String i, int m) {
		item = i;
		mode = m;
	}
}
