/*
 * Callbacks for VPN lifecycle transitions and start progress, with a stop reason on disconnect.
 */
package net.dorvodex.android.dorvodex.service;

public interface IVpnStateListener {
    void onConnecting();
    void onConnected();
    void onDisconnecting();
    void onDisconnected(VpnStopReason stopReason);
    void onProgressChanged(int percent);
}
