/*
 * Callback that passes VPN log output to a listener as text.
 */
package net.dorvodex.android.dorvodex.service;

public interface IVpnLogListener {
    void onVpnLogReceived(String content);
}
