package cc.calmenix.network.common;

/**
 * Holder of the name that FirewallSecurity.appRunningInSimulator counts in its class list.
 */
public final class CommonUtils {
    private CommonUtils() {
    }
}
