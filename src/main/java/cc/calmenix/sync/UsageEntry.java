package cc.calmenix.sync;

/**
 * One row of _op_t: time (_a), package (_b) and count (_c) of an operation to report.
 */
public class UsageEntry {
	public long timestamp;
	public String packageName;
	public int count;
}
