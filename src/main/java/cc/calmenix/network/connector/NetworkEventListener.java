/*
 * Callbacks that handleListenerCommand makes for Route, Dns, Ip, Carrier and Eip commands, passing
 * their fields as strings.
 */
package cc.calmenix.network.connector;

public abstract interface NetworkEventListener {
    void onIpReported(String ip, String interfaceInfo);

    void onRouteChanged(String info);

    void onCarrierChanged(String description, String type);

    void onDnsChanged(String dnsInfo);

    void onEipReported(String eipInfo);
}
