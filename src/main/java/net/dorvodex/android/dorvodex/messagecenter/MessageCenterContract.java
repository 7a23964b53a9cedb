/*
 * Defines the view and presenter sides of the message center. Presenter requests take an int
 * notification type, and the view gets results and errors back with that same type, so each view
 * can skip types it does not show.
 */
package net.dorvodex.android.dorvodex.messagecenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;

public interface MessageCenterContract {

    interface MsgCenterView extends BaseView<MsgCenterPresenter> {
        void onUnReadNotifyNum(int notifyType, int notifySize);
        void onUpToDateNotifyList(int notifyType, @NonNull List<NotifyObj> notifyObjUpToDateList); //最新
        void onLoadedHistoryNotifyList(int notifyType, @NonNull List<NotifyObj> notifyObjHistoryList);//Load More History ..
        /**
         * The error message may be null; the fragment handles codes -43 and -44 in their own ways.
         */
        void onError(int notifyType, int errorCode, @Nullable String errorMsg);
        void showMsgCenterDialog(@NonNull DialogInfo dialogInfo);
    }

    interface MsgCenterPresenter extends BasePresenter {
        /**
         * The fragment passes the current time on its first load, then the timestamp of its oldest
         * loaded item for each later page.
         */
        void onLoadHistoryNotify(int type, long beginTimestamp);
        void onUpToDateNotify(int type);
        void onLoadNotifyBackDialog(@NonNull String type);
    }
}
