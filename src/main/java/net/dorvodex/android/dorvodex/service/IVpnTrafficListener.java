/*
 * Callback for traffic amounts per uid, tagged with a type and a boost flag.
 */
package net.dorvodex.android.dorvodex.service;

public interface IVpnTrafficListener {
    void onTrafficUpdated(TrafficType type, int uid, long traffic, boolean isBoost);
}
