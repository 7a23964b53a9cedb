package cc.calmenix.sync;

/**
 * Holds a start and end; the constructor does not check their order.
 */
public final class TimeRange {
	public long start;
	public long end;

	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
