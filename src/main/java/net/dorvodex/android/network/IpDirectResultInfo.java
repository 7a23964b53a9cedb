/*
 * Holds the result of a native IP query as plain fields with getters and setters, and renders them
 * for logs. IPv4 addresses are kept as longs with the first octet in the highest byte. toString
 * prints each address both raw and, through getIP, in dotted form, and prints version both raw and
 * through getVersionName. dllVersion and uiVersion are left out of toString.
 */
package net.dorvodex.android.network;

public class IpDirectResultInfo {

    private int status;// 状态码
    private String logMsg;// 日志信息
    /**
     * Like redIp and sourceIP, this is an IPv4 address in the packed form that getIP decodes.
     */
    private long vpnIp;
    private long vpnPort;
    private long version;// 版本号
    private long dllVersion;
    private long uiVersion;
    private long redIp;// 使用的指向服务 IP
    private long redPort;// 使用的指向服务端口
    private long sourceIP;// 用户 IP 地址
    private String userCity;//用户所在地区
    private String userCarrier;//用户所在运营商

    public long getVpnIp() {
        return vpnIp;
    }

    public void setVpnIp(long vpnIp) {
        this.vpnIp = vpnIp;
    }

    public long getVpnPort() {
        return vpnPort;
    }

    public void setVpnPort(long vpnPort) {
        this.vpnPort = vpnPort;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getDllVersion() {
        return dllVersion;
    }

    public void setDllVersion(long dllVersion) {
        this.dllVersion = dllVersion;
    }

    public long getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(long uiVersion) {
        this.uiVersion = uiVersion;
    }

    public long getRedIp() {
        return redIp;
    }

    public void setRedIp(long redIp) {
        this.redIp = redIp;
    }

    public long getRedPort() {
        return redPort;
    }

    public void setRedPort(long redPort) {
        this.redPort = redPort;
    }

    public long getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(long sourceIP) {
        this.sourceIP = sourceIP;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserCarrier() {
        return userCarrier;
    }

    public void setUserCarrier(String userCarrier) {
        this.userCarrier = userCarrier;
    }

    @Override
    public String toString() {
        // Builds a multi-line form in which each " <||> " part appends the decoded value after the
        // raw number.
        return "VPNServerMsg{" +
                "\n 状态 码status=" + status +
                "\n,日志信息 logMsg='" + logMsg + '\'' +
                "\n,vpn 地址 vpnIp=" + vpnIp + " <||> " + getIP(vpnIp) +
                "\n,vpn 端口 vpnPort=" + vpnPort +
                "\n,版本号 version=" + version + " <||> " + getVersionName(version) +
                "\n,使用的指向服务 IP redIp=" + redIp + " <||> " + getIP(redIp) +
                "\n,使用的指向服务端口 redPort=" + redPort +
                "\n,用户 IP 地址 sourceIP=" + sourceIP + " <||> " + getIP(sourceIP) +
                "\n,用户所在地区 userCity='" + userCity + '\'' +
                "\n,用户所在运营商 userCarrier='" + userCarrier + '\'' +
                '}';
    }


    private static String getIP(Long ipaddr) {
        // ip转化
        String stringip;
        long ip = ipaddr;
        long d = ip % 256;
        long a = (ip - d) / 16777216;
        long b = (ip - 16777216 * a - d) / 65536;
        long c = (ip - 16777216 * a - 65536 * b - d) / 256;
        stringip = a + "." + b + "." + c + "." + d;
        return stringip;
    }

    private static String getVersionName(long version) {
        long a = (version & 0xF0000000) >> 28;
        long b = (version & 0x0FF00000) >> 20;
        long c = (version & 0x000F0000) >> 16;
        long d = (version & 0x0000FFFF);
        return a + "." + b + "." + c + "." + d;
    }

}
