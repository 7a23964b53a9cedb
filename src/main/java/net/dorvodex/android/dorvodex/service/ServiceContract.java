/*
 * Pairs a presenter, which loads apps, accumulates and reports traffic per uid, and collects
 * connection logs, with a view that receives a list of integer app entries.
 */
package net.dorvodex.android.dorvodex.service;

import java.util.List;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;

interface ServiceContract {
    interface Presenter extends BasePresenter {
        void getAllApps();

        void addUidTraffic(TrafficType type, int uid, long traffic);
        void reportAppTraffic();

        /**
         * ControllerService passes either a log line with null state and reason, or a state with
         * null log, carrying a reason only for DISCONNECTED.
         */
        void collectConnectionLog(String log, VpnState state, VpnStopReason stopReason);
        void nodeConnectLogAnalysis(String log, VpnState state, VpnStopReason stopReason);
    }

    interface Notify extends BaseView<Presenter> {
        void setAllApps(List<Integer> allUsefulApps);
    }
}
