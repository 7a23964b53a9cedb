/*
 * Declares the presenter and view interfaces of the app list screen. AppListAdapter calls
 * reportAppSwitch, and the view is a BaseView typed on this Presenter.
 */
package net.dorvodex.android.dorvodex.applist;

import android.support.annotation.NonNull;

import java.util.List;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.applist.domain.model.AppList;
import net.dorvodex.android.dorvodex.data.DialogInfo;

interface AppListContract {

    interface Presenter extends BasePresenter {
        void getAppList();

        /**
         * Receives the package name, uid and new boost state of a row whose switch the user
         * turned.
         */
        void reportAppSwitch(@NonNull String appPackageName, int uid, boolean boostState);

        /**
         * Search and sort both receive the list currently on screen, together with the search
         * words or the title.
         */
        void getSearchApp(@NonNull String searchWords, @NonNull List<AppList> currentShowAppList);

        void SortAppFlow(@NonNull String title, @NonNull List<AppList> currentShowAppList);

        void getNotifyBack(@NonNull String notifyString);
    }

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean isActive);

        void showLocalAppList(List<AppList> appList);

        void showOriginAppList(List<AppList> appList);

        void onError(String message);

        void showRidNotMatch();

        void showAppListDialog(@NonNull DialogInfo dialogInfo);
    }
}
