/*
 * Sets out the two-way contract for the home screen. View lists the callbacks the presenter uses
 * to render account IDs, data quota, red-dot markers, VPN connection state and progress, update
 * and dialog prompts, and notification badges. Presenter lists the requests the view makes to load
 * that data and to connect or disconnect the VPN.
 */
package net.dorvodex.android.dorvodex.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.service.VpnStopReason;

public interface HomeContract {

    interface View extends BaseView<Presenter> {

        void showHomeDialog(@NonNull DialogInfo dialogInfo);

        void setGidRid(@NonNull String gid, @NonNull String rid, boolean canCopy);

        void leftRedIcon(boolean isShow);

        void RightRedIcon(boolean isShow);

        /**
         * When error is true, errMsg may carry a message and may be null.
         */
        void userNoLimitFlow(boolean error, @Nullable String errMsg);

        void userHasLimitFlow(@NonNull String used, @NonNull String limited);

        void onConnecting();

        void onDisconnecting();

        void onConnected();

        /**
         * The stop reason lets the view tell the different disconnect causes apart.
         */
        void onDisconnected(VpnStopReason reason);

        void showUpdateInfo(@NonNull UpdateInfo updateInfo);

        void showSpeedUpApp(@NonNull String packageName, @NonNull String appName);

        void onError(int errCode, @Nullable String errMsg);

        void ridNotMatch();

        void showNotifyTip(boolean showTip);

        void showNotification(boolean isShowInstructNum, boolean isShowInstructValue,
                              boolean isShowMsgNum, boolean isShowMsgValue,
                              boolean isShowRedDot);

        void onProgressChanged(int mills);

        /**
         * This lets a recreated view resume a VPN state together with its progress value, instead
         * of starting from idle.
         */
        void restoreVpnState(VpnState state, int mills);
    }

    interface Presenter extends BasePresenter {

        void getAccountInfo();

        void getNotifyBack(@NonNull String fromTag);

        void getAppsNum();

        void refreshRedIpList();

        /**
         * This is the only presenter request that takes a Context, which the caller must supply at
         * connect time.
         */
        void vpnConnect(Context context);

        void vpnDisconnect();

        void updateApk();

        /**
         * Stops the VPN state callbacks that start registered.
         */
        void stop();
    }
}
