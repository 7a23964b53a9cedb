package net.dorvodex.android.sdk;

interface INativeContract {

    /**
     * Connection state, progress and log callbacks.
     */
    interface INmStateListener {
        /**
         * 从 native 获取当前状态更新。
         * @param status 当前 vpn 更新的状态码。
         * @param errorCode 有关连的错误码。
         */
        void onStateChanged(int status, int errorCode);

        /**
         * 从 native 获取当前 vpn 连接的进度/百分比。
         * @param percent 进度值，值域是：0-100。
         */
        void onProgressChanged(int percent);

        /**
         * 从 native 获取当前 vpn 连接过程中的 log。
         * @param log 当前 vpn 连接过程中的log
         */
        void onLogReceived(String log);
    }

    /**
     * Per-uid traffic, split by network type.
     */
    interface INmTrafficListener {
        /**
         * 更新当前通过 wifi 发送或者接收的包数及它们对应的 uid。
         * @param uid 对应的应用程序。
         * @param bytes 传输数据的大小（字节数）
         */
        void onTrafficWifi(int uid, long bytes);

        /**
         * 更新当前通过 cellular 发送或者接收的包数及它们对应的 uid。
         * @param uid 对应的应用程序。
         * @param bytes 传输数据的大小（字节数）
         */
        void onTrafficCellular(int uid, long bytes);
    }

    /**
     * One callback for each kind of failure.
     */
    interface INmErrorListener {
        /**
         * vpn 连接超时。
         */
        void onKeepTimeout();

        /**
         * vpn 超出 流量限制。（流量用光了）
         */
        void onTrafficExhaust();

        /**
         * vpn 超出 idle 时间限制。
         */
        void onIdleTimeout();

        /**
         * 没有找到合适的 vpn 服务。
         * @param log 说明
         */
        void onNotCover(String log);

        /**
         * 通信协议错误。
         * @param errno 错误码
         */
        void onVerErr(String errno);

        /**
         * 授权失败。
         * @param errCode 错误码
         */
        void onAuthErr(int errCode);

        /**
         * 指示服务失败。
         * @param errCode 错误码
         */
        void onDirErr(int errCode);
    }

    /**
     * The socket argument is a file descriptor number, as VpnService.protect(int) expects.
     */
    interface INmSocketListener {
        /**
         * 请求对指定 socket 调用 VpnService.protect(int)。
         * @param socket 需要保护的 socket
         */
        void onProtectSock(int socket);
    }

    /**
     * Delivers the tunnel settings as strings: DNS servers, routes, address and netmask, location,
     * and the public address.
     */
    interface INmConfigListener {
        /**
         * 从 native 获取 vpn dns。
         * @param dns 指定的 vpn dns。
         */
        void onAddDns(String dns);

        /**
         * 从 native 获取 vpn route。
         * @param route 指定的 vpn route。
         */
        void onAddRoute(String route);

        /**
         * 从 native 获取 vpn ip 信息。
         * @param ip 用户分配到的ip地址
         * @param netmask 网络掩码
         */
        void onTunIp(String ip, String netmask);

        /**
         * 从 native 获取到国家、地区、运营商信息。
         * @param region 用户所在地域。
         * @param carrier 用户所在运营商。
         */
        void onLocation(String region, String carrier);

        /**
         * 从 native 获得 vpn 的外部 ip（公网ip）。
         * @param ip 分配到的公网ip
         */
        void onExternalIp(String ip);
    }
}
