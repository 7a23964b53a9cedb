/*
 * Routes notice requests to two sources: the remote source supplies new notices by version, and
 * the local source answers history, display and latest-version queries and stores items. Each load
 * wraps the caller's callback in an anonymous one and forwards the results unchanged. Only the
 * remote load adds work: after the caller has been told, it writes every fetched notice to the
 * local source. One instance per process is built through getInstance, and the two sources it
 * keeps are the ones passed on that first call.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.data.NotifyMsg;
import net.dorvodex.android.dorvodex.data.source.local.NotifyCenterLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.NotifyCenterRemoteDataSource;

import org.json.JSONObject;

/**
 *
 * 负责拉取公告，以及把数据加载到数据库。
 */
public class NotifyCenterRepository implements NotifyCenterDataSource {

    //单例对象
    private static volatile NotifyCenterRepository INSTANCE;

    //定义两个变量，一个负责网络加载，一个负责本地数据库加载。拉取数据和把数据加到数据库都通过这两个变量加载。
    private NotifyCenterLocalDataSource mNotifyCenterLocalDataSource;
    private NotifyCenterRemoteDataSource mNotifyRemoteDataSource;

    private NotifyCenterRepository(@NonNull NotifyCenterLocalDataSource notifyCenterLocalDataSource,
                                   @NonNull NotifyCenterRemoteDataSource notifyCenterRemoteDataSource){
        // checkNotNull returns its argument, so a null source fails here with the given message
        // instead of at the first load.
        mNotifyCenterLocalDataSource = Preconditions.checkNotNull(notifyCenterLocalDataSource, "NotifyCenterLocalDataSource is null");
        mNotifyRemoteDataSource = Preconditions.checkNotNull(notifyCenterRemoteDataSource, "NotifyCenterRemoteDataSource is null");
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check skip the lock once
     * the instance is built. The second check inside the lock stops two threads that both saw null
     * from building two instances. Arguments passed on any later call are ignored.
     */
    public static NotifyCenterRepository getInstance(@NonNull NotifyCenterLocalDataSource notifyCenterLocalDataSource,
                                                     @NonNull NotifyCenterRemoteDataSource notifyRemoteDataSource){
        if (INSTANCE == null){
            synchronized (NotifyCenterRepository.class){
                if(INSTANCE == null){
                    INSTANCE = new NotifyCenterRepository(notifyCenterLocalDataSource, notifyRemoteDataSource);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 1、调用网络接口，拉取公告信息；
     * 2、拉取到公告信息之后，再次调用本地接口，把公告加载到数据库；
     * @param version
     * @param loadNotifyDataCallBack
     */
    @Override
    public void loadRemoteNotifyData(long version, @NonNull final LoadNotifyDataCallBack loadNotifyDataCallBack) {
        mNotifyRemoteDataSource.loadRemoteNotifyData(version, new LoadNotifyDataCallBack() {
            @Override
            public void onSuccessLoadNotifyData(@NonNull List<NotifyMsg> notifyList) {
                // The caller gets the list before any item is saved, so code that reads the local
                // source from within this callback may not yet see these notices.
                loadNotifyDataCallBack.onSuccessLoadNotifyData(notifyList);

                //加载入库的工作，这两个返回分析没关系
                if (notifyList.size() > 0) {
                    // An empty list saves nothing; each notice is saved one at a time through the
                    // same local method that saveNotifyItem uses.
                    for (NotifyMsg notifyMsg : notifyList) {
                        mNotifyCenterLocalDataSource.saveNotifyItem(notifyMsg);
                    }
                }
            }

            @Override
            public void onFailedLoadData(int errorCode, String msg, JSONObject jsonObject) {
                // On failure nothing is written locally; the code, message and JSON reach the
                // caller as received.
                loadNotifyDataCallBack.onFailedLoadData(errorCode, msg, jsonObject);
            }
        });
    }

    /**
     * 数据来源为本地
     * @param type
     * @param time
     * @param loadNotifyDataCallBack
     */
    @Override
    public void loadHistoryNotifyData(int type, long time, @NonNull final LoadNotifyDataCallBack loadNotifyDataCallBack) {
        // Type and time pass through unchanged, and both outcomes are relayed as is, without
        // touching the remote source.
        mNotifyCenterLocalDataSource.loadHistoryNotifyData(type, time, new LoadNotifyDataCallBack() {
            @Override
            public void onSuccessLoadNotifyData(@NonNull List<NotifyMsg> notifyList) {
                loadNotifyDataCallBack.onSuccessLoadNotifyData(notifyList);
            }

            @Override
            public void onFailedLoadData(int errorCode, String msg, JSONObject jsonObject) {
                loadNotifyDataCallBack.onFailedLoadData(errorCode, msg, jsonObject);
            }
        });
    }

    /**
     * 数据来源于本地
     * @param version
     * @param queryNotifyIsShowCallBack
     */
    @Override
    public void queryNotifyIsShow(long version, @NonNull final QueryNotifyIsShowCallBack queryNotifyIsShowCallBack) {
        // The wrapper only relays the boolean; the version goes to the local source unchanged.
        mNotifyCenterLocalDataSource.queryNotifyIsShow(version, new QueryNotifyIsShowCallBack() {
            @Override
            public void onUmengNotify(boolean isShow) {
                queryNotifyIsShowCallBack.onUmengNotify(isShow);
            }
        });
    }

    /**
     * 数据来源于本地
     * @param getNotifyRecentlyVersion
     */
    @Override
    public void getNotifyRecentlyVersion(@NonNull final GetNotifyRecentlyVersion getNotifyRecentlyVersion) {
        // Both outcomes carry a version and are relayed as received.
        mNotifyCenterLocalDataSource.getNotifyRecentlyVersion(new GetNotifyRecentlyVersion() {
            @Override
            public void onSuccess(long version) {
                getNotifyRecentlyVersion.onSuccess(version);
            }

            @Override
            public void onFailed(long version) {
                getNotifyRecentlyVersion.onFailed(version);
            }
        });
    }

    /**
     * 把公告插入入库
     * @param notifyMsg
     */
    @Override
    public void saveNotifyItem(@NonNull NotifyMsg notifyMsg) {
        mNotifyCenterLocalDataSource.saveNotifyItem(notifyMsg);
    }

    @Override
    public void isExpireThirty() {
        // Delegates wholly to the local source; nothing is returned to the caller.
        mNotifyCenterLocalDataSource.isExpireThirty();
    }
}
