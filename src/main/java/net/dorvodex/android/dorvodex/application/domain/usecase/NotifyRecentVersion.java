/*
 * Looks up, for a given timestamp, whether a notification is to be shown. It asks
 * NotifyCenterRepository and wraps the boolean answer in a ResponseValue. The caller builds a
 * RequestValue with the timestamp, and the result comes back through the UseCase success callback
 * once the repository invokes its QueryNotifyIsShowCallBack.
 */
package net.dorvodex.android.dorvodex.application.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterDataSource;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterRepository;

public class NotifyRecentVersion extends UseCase<NotifyRecentVersion.RequestValue, NotifyRecentVersion.ResponseValue> {

    private NotifyCenterRepository mNotifyCenterRepository;

    public NotifyRecentVersion(@NonNull NotifyCenterRepository notifyCenterRepository) {
        // checkNotNull fails at construction if no repository is passed, so executeUseCase can use
        // the field without a null check.
        mNotifyCenterRepository = Preconditions.checkNotNull(notifyCenterRepository);
    }

    @Override
    protected void executeUseCase(RequestValue requestValue) {
        long timeStamp = requestValue.getTimeStamp();

        mNotifyCenterRepository.queryNotifyIsShow(timeStamp, new NotifyCenterDataSource.QueryNotifyIsShowCallBack() {
            @Override
            public void onUmengNotify(boolean isShow) {
                ResponseValue responseValue = new ResponseValue(isShow);

                // Only the success path is invoked here, and the answer is passed on unchanged:
                // isShow=false yields a ResponseValue whose ismIsShow() returns false.
                getUseCaseCallBack().onSuccess(responseValue);
            }
        });
    }

    public static final class RequestValue implements UseCase.RequestValues {

        private long mTimeStamp;

        public RequestValue(long timeStamp) {
            mTimeStamp = timeStamp;
        }

        private long getTimeStamp() {
            return mTimeStamp;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private boolean mIsShow;

        public ResponseValue(boolean isShow) {
            mIsShow = isShow;
        }

        public boolean ismIsShow() {
            return mIsShow;
        }
    }
}
