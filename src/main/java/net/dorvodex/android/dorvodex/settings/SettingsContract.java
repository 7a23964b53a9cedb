/*
 * Defines the two sides of the settings screen. The presenter takes host, DNS, account-retrieval,
 * update and log-upload requests. It reports outcomes back through the view's error callback and
 * its success callbacks.
 */
package net.dorvodex.android.dorvodex.settings;

import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.data.UpdateInfo;

interface SettingsContract {
    interface Presenter extends BasePresenter {
        void refreshHostIp(String s);
        void saveApiHost(String host);
        void retrieveAccount();
        void updateAPK();
        void pushlogFile();
    }

    interface View extends BaseView<Presenter> {
        void onError(int stateCode, String errorMsg);
        void pushLogFileSuccess();
        void retireAccountSuccess(@NonNull String msg);
        void showRidNotMatch();
        void newVersionMsg(@NonNull UpdateInfo updateInfo);
    }
}
