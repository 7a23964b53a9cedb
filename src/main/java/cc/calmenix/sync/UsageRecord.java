package cc.calmenix.sync;

/**
 * One row of fc_usage: uid (_u), day (_d), wifi/mobile bytes (_wf/_mf) and blocks (_wb/_mb).
 */
public class UsageRecord {
	public final int uid;
	public final int day;
	public final long wifiFlow;
	public final long mobileFlow;
	public final int wifiBlock;
	public final int mobileBlock;

	public UsageRecord(int uid, int day, long wifiFlow, long mobileFlow, int wifiBlock, int mobileBlock) {
		this.uid = uid;
		this.day = day;
		this.wifiFlow = wifiFlow;
		this.mobileFlow = mobileFlow;
		this.wifiBlock = wifiBlock;
		this.mobileBlock = mobileBlock;
	}
}
