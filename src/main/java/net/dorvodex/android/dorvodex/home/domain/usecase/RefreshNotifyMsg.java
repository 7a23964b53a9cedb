/*
 * Refreshes notification messages at most once an hour and tallies them by type. executeUseCase
 * checks a static timestamp that all instances share, then asks the repository for the latest
 * local version. getNotifyRemote requests remote messages with that value, whether the version
 * lookup succeeded or fell back to a default. Counts of types 1, 2 and 3 are added to counters in
 * Constant, and the caller always gets onSuccess with a flag saying whether any message arrived.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.NotifyMsg;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterDataSource;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterRepository;

import org.json.JSONObject;

/***
 * Description: 刷新 Notify 消息, 并按类型统计消息数量
 *
 *
 */
public class RefreshNotifyMsg extends UseCase<RefreshNotifyMsg.RequestValue, RefreshNotifyMsg.ResponseValue> {

    private NotifyCenterRepository mNotifyCenterRepository;
	
	public RefreshNotifyMsg(@NonNull NotifyCenterRepository notifyCenterRepository) {
        mNotifyCenterRepository = Preconditions.checkNotNull(notifyCenterRepository, "notifyCenterRepository is null");
	}

    /**
     * Time of the last run, static so every instance shares one hourly gate; 0 means no run has
     * happened yet in this process.
     */
    private static long sRefreshTimestamp = 0L;

    @Override
    protected void executeUseCase(RefreshNotifyMsg.RequestValue requestValues) {

        //. 获取 notify 是否刷新的时间, 与系统当前时间进行比较（间隔 1 小时）
        if (sRefreshTimestamp == 0L || (sRefreshTimestamp + 3600000L <= System.currentTimeMillis())) {
            // The timestamp is set before the request goes out, so a failed request still blocks
            // further runs for the hour; if it is set at T, a call at T+59 min returns below and a
            // call at T+60 min runs.
            sRefreshTimestamp = System.currentTimeMillis();
        } else {

            return;
        }



        // 判断 notify 数据是否过期
        mNotifyCenterRepository.isExpireThirty();

        // 获取本地最新的 notify 版本号, 再向服务器请求数据
        mNotifyCenterRepository.getNotifyRecentlyVersion(new NotifyCenterDataSource.GetNotifyRecentlyVersion() {
            @Override
            public void onSuccess(long totalList) {
                getNotifyRemote(totalList);
            }

            @Override
            public void onFailed(long defaultTime) {
                getNotifyRemote(defaultTime);
            }
        });

    }

    /**
     * Receives the version value from either branch of getNotifyRecentlyVersion and passes it
     * unchanged to loadRemoteNotifyData.
     */
    private void getNotifyRemote(long md5) {

        final ResponseValue mResult = new ResponseValue();
        // 发起请求,并返回是否有消息
        mNotifyCenterRepository.loadRemoteNotifyData(md5, new NotifyCenterDataSource.LoadNotifyDataCallBack() {
            @Override
            public void onSuccessLoadNotifyData(@NonNull List<NotifyMsg> notifyList) {
                mResult.setShow(notifyList.size() > 0);

                // Counts are added to whatever the shared counters already hold; types other than
                // 1, 2 and 3 still set show to true but are not counted.
                for (NotifyMsg notifyMsg : notifyList) {
                    if (notifyMsg.getType() == 1) {
                        Constant.SCENES_NOTIFY_NUM++;
                    } else if (notifyMsg.getType() == 2) {
                        Constant.ACTIVITY_NOTIFY_NUM++;
                    } else if (notifyMsg.getType() == 3) {
                        Constant.SYSTEM_NOTIFY_NUM++;
                    }
                }
                getUseCaseCallBack().onSuccess(mResult);
            }

            @Override
            public void onFailedLoadData(int failReason, String errMsg, JSONObject jsonObject) {
                // A failed load is reported through onSuccess with show set to false, so the
                // caller sees the same result as for an empty list.
                mResult.setShow(false);
                getUseCaseCallBack().onSuccess(mResult);
            }

        });
    }
	
	public final static class RequestValue implements UseCase.RequestValues {
		
	}

    public final static class ResponseValue implements UseCase.ResponseValue {
        private boolean mShow;

        public void setShow(boolean show) {
            this.mShow = show;
        }

        public boolean isShow() {
            return mShow;
        }
    }
	
}
