package cc.calmenix.network.proxy;

/**
 * Accepting proxy connections is done by net.dorvodex.android.sdk.ProxyServerLoop (its
 * ProxyAcceptHandler) on the selector ProxyServer opens; this name only keeps the class list of
 * FirewallSecurity.appRunningInSimulator whole.
 */
public final class AcceptHandler {
    private AcceptHandler() {
    }
}
