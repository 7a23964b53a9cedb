/*
 * Declares the operations the application object asks of its presenter: refreshing host and DNS
 * data, checking whether a push notice with a given timestamp should be shown, and saving a
 * notice.
 */
package net.dorvodex.android.dorvodex.application;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.BasePresenter;

interface ApplicationContract {

    interface Presenter extends BasePresenter {

        void setHostDnsIp(Context context);

        void queryNotifyVersion(long timeStamp, QueryNotifyIsExistCallBack queryNotifyIsExistCallBack);

        void savePushNotify(@Nullable String title, int type, @NonNull String desc, long timeStamp, @NonNull String url,
                            @Nullable String imgUrl, @Nullable String link);

        interface QueryNotifyIsExistCallBack {

            /**
             * Called with the use case's show flag; DorvodexApplication counts, posts, saves and
             * displays the notice only when it is true.
             */
            void isShow(boolean hasExist);
        }
    }
}
