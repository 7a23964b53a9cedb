package cc.calmenix.network.connector;

import android.content.Context;

import cc.calmenix.database.DaoManager;

/**
 * Counts the accelerated bytes reported since the last quota report ("Band") and compares them
 * with the flow left on the account.
 */
final class FlowChecker {
	private final Context context;
	private long usedBytes = 0;

	FlowChecker(Context context) {
		this.context = context;
	}

	/** A new quota was reported: count from zero again. */
	synchronized void reset() {
		usedBytes = 0;
	}

	/** Adds the bytes and tells whether the flow left still covers what was used. */
	synchronized boolean isFlowAvailable(long bytes) {
		usedBytes += bytes;
		return DaoManager.getInstance(context).getFlowDao().getFlowLeft() > usedBytes;
	}

	/** The flow used since the last quota report. */
	synchronized long getExpectedFlow() {
		return usedBytes;
	}
}
