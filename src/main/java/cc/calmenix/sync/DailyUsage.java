package cc.calmenix.sync;

/**
 * One row of acc_usage: day (_day) with wifi (_wifi) and mobile (_mobile) bytes.
 */
public class DailyUsage {
	public final int day;
	public final long wifi;
	public final long mobile;

	public DailyUsage(int day, long wifi, long mobile) {
		this.day = day;
		this.wifi = wifi;
		this.mobile = mobile;
	}
}
