package cc.calmenix.appmanager;

/**
 * One row of p_index: package (_p), name (_n), uid (_i), removal time (_o, 0 while installed),
 * flags (_s) and index flags (_t, bit 2 = not yet reported).
 */
public class AppRecord {
	/** A removed package's record is dropped after this time. */
	static final long OBSOLETE_MILLIS = 7L * 24 * 60 * 60 * 1000;

	public String packageName;
	public String name;
	public int id;
	public long order;
	public int flags;
	public int type;

	public AppRecord(String packageName, String name, int id, long order, int flags, int type) {
		this.packageName = packageName;
		this.name = name;
		this.id = id;
		this.order = order;
		this.flags = flags;
		this.type = type;
	}

	/** Sets the removal time, keeping an earlier one. */
	public void markRemoved() {
		if (order <= 0)
			order = System.currentTimeMillis();
	}

	/** Removed longer ago than OBSOLETE_MILLIS. */
	public boolean isObsolete() {
		return order > 0 && System.currentTimeMillis() - order > OBSOLETE_MILLIS;
	}
}
