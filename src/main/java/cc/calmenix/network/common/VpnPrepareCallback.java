package cc.calmenix.network.common;

/**
 * Implemented by an activity that hosts VpnService.prepare: told whether a consent dialog is shown.
 */
public interface VpnPrepareCallback {
	void onPrepareResult(boolean granted);
}
