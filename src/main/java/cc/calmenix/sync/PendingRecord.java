package cc.calmenix.sync;

/**
 * One row of _ip: package (p), time (d), scope (ds), type (r) and hit count (t).
 */
public class PendingRecord {
	private final String packageName;
	private final long time;
	private final String scope;
	private final int type;
	private final int hit;

	public PendingRecord(String packageName, long time, String scope, int type, int hit) {
		this.packageName = packageName;
		this.time = time;
		this.scope = scope;
		this.type = type;
		this.hit = hit;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getTime() {
		return time;
	}

	public String getScope() {
		return scope;
	}

	public int getExtra() {
		return type;
	}

	public int getHit() {
		return hit;
	}
}
