/*
 * Checked exception for a failed Wi-Fi MAC lookup, carrying one of its two reason codes.
 */
package cc.calmenix.android_firewall.exceptions;

public class MacNotFoundException extends Exception {
    public static final Integer mWifiServiceNotAvailable = 1;
    public static final Integer mWifiEnableTimeout = 2;

    private Integer mReason;

    public MacNotFoundException(Integer reason) {
        this.mReason = reason;
    }

    public Integer getReason() {
        return mReason;
    }
}
