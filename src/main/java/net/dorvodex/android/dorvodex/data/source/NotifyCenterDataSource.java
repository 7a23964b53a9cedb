/*
 * Contract for notification messages: fetching new ones remotely from a timestamp, paging history
 * by count and last message id, saving read messages, dropping expired ones, checking whether a
 * push time was already shown, and getting the latest message's timestamp version. Each result is
 * returned through a callback.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.data.NotifyMsg;

import org.json.JSONObject;

/**
 * Notify
 */
public interface NotifyCenterDataSource {

    interface LoadNotifyDataCallBack {
        /** 远程加载成功 **/
        void onSuccessLoadNotifyData(@NonNull List<NotifyMsg> list);

        void onFailedLoadData(int hemingwayServerCode, @Nullable String errMsg, JSONObject jsonex);
    }


    //从远程加载广告通知信息
    void loadRemoteNotifyData(long timeStamp, @NonNull final LoadNotifyDataCallBack callBack);

    //加载历史广告消息
    void loadHistoryNotifyData(int number, long lastMessageId, @NonNull final NotifyCenterDataSource.LoadNotifyDataCallBack callBack);


    //保存被阅读的消息
    void saveNotifyItem(@NonNull NotifyMsg msg);

    //移除过期广告消息
    void isExpireThirty();


    interface QueryNotifyIsShowCallBack{
        void onUmengNotify(boolean isSHow);
    }

    //查询广告消息是否展示过
    void queryNotifyIsShow(long pushTime, @NonNull QueryNotifyIsShowCallBack callBack);


    //查询最近一条广告消息timestamp版本
    interface GetNotifyRecentlyVersion{
        void onSuccess(long version);
        /**
         * The failure callback still carries a version value, the same type as on success.
         */
        void onFailed(long version);
    }

    void getNotifyRecentlyVersion(@NonNull GetNotifyRecentlyVersion callBack);
}
