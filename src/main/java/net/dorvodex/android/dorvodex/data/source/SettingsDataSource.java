package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.UpdateInfo;

import org.json.JSONObject;

/**
 * 设置中心数据源仓库层
 */
public interface SettingsDataSource {

    /**
     * 加载版本更新信息
     */
    interface LoadUpdateInfoCallback{

        /**
         * 版本更新信息加载成功
         * @param updateInfo    版本信息
         */
        void onUpdateInfoLoaded(UpdateInfo updateInfo);

        /**
         * 版本信息加载失败
         * @param errorCode 错误码
         * @param msg 错误信息
         * @param jsonObject 数据体
         */
        void onFailed(int errorCode, String msg ,JSONObject jsonObject);

    }

    /**
     * 加载 通知中心 数据
     */
    interface LoadNotifyBackDialogCallBack{
        /**
         * 通知中心 数据加载成功
         * @param dialogInfo 通知中心 数据
         */
        void onSuccessLoadDialog(DialogInfo dialogInfo);

        /**
         * 通知中心 数据加载失败
         * @param errorCode 错误码
         * @param msg 错误信息
         * @param jsonObject 数据体
         */
        void onFailedNotifyBack(int errorCode, String msg ,JSONObject jsonObject);
    }

    /**
     * 加载 ip地址集合
     */
    interface LoadRedirectIpListCallback{
        /**
         * ip地址集合加载成功
         * @param ipList ip地址集合
         */
        void onRedirectIpListLoaded(List<String> ipList);

        /**
         * ip地址集合加载失败
         * @param errorCode 错误码
         * @param msg 错误信息
         * @param jsonObject 数据体
         * @param ipList 缓存的ip列表
         */
        void onFailed(int errorCode, String msg ,JSONObject jsonObject, @Nullable List<String> ipList);
    }

    /**
     * 查询屏蔽Dns
     */
    interface  QueryBlockDNSMsgResultCallBack{
        /**
         * 屏蔽的Dns结果查询成功
         * @param isNearForceShow 是否强制显示
         */
        void onIsBlockDNS(boolean isNearForceShow);

        /**
         * 没有屏蔽的Dns记录
         * @param isBlockDNS
         */
        void onNoBlockDNSRecord(boolean isBlockDNS);
    }

    /**
     * The result arrives through LoadUpdateInfoCallback, either as update info or as a failure.
     */
    void loadUpdateInfoCallback(LoadUpdateInfoCallback loadUpdateInfoCallback);

    void loadNotifyBack(String dialogType , LoadNotifyBackDialogCallBack loadNotifyBackDialogCallBack);

    /**
     * A failure may still carry a cached IP list, so a failed load does not mean no list is
     * available.
     */
    void loadRedirectIpList(LoadRedirectIpListCallback loadRedirectIpListCallback);

    /**
     * This takes the raw response object, so the implementation does the parsing.
     */
    void cacheRedirectIpList(JSONObject originJson);

    void refreshRedirectIpList();

    void refreshHosts();

    void updateHost(String host, String ip);

    void setIsBlockDNS(boolean flag);

    /**
     * Exactly one of two callbacks reports the answer: onIsBlockDNS when a block record exists, or
     * onNoBlockDNSRecord when there is none.
     */
    void queryBlockDNS(QueryBlockDNSMsgResultCallBack queryBlockDNSMsgResultCallBack);
}
