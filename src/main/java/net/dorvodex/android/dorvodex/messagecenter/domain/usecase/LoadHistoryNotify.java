/*
 * Loads stored notifications of one type from a given start time and hands them to the use case
 * callback as a list sorted by formatted time, newest string first. executeUseCase reads the type
 * and start time from RequestValue and passes them to the repository together with an anonymous
 * callback. On success, each NotifyMsg is copied into a NotifyObj, the list is sorted by
 * comparableList, and the result goes out wrapped in ResponseValue. On failure, only the error
 * code and message are forwarded.
 */
package net.dorvodex.android.dorvodex.messagecenter.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.NotifyMsg;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterDataSource;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterRepository;
import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.json.JSONObject;

public class LoadHistoryNotify extends UseCase<LoadHistoryNotify.RequestValue,LoadHistoryNotify.ResponseValue> {

    /**
     * Set once in the constructor and never reassigned, so it is non-null for the life of the use
     * case.
     */
    private NotifyCenterRepository mNotifyRepository;

    public LoadHistoryNotify(@NonNull NotifyCenterRepository notifyRepository) {
        // checkNotNull throws at construction time, so a missing repository fails early instead of
        // inside a later executeUseCase call.
        mNotifyRepository = Preconditions.checkNotNull(notifyRepository,"NotifyCenterRepository is null");
    }

    @Override
    protected void executeUseCase(LoadHistoryNotify.RequestValue requestValues) {
        int notifyType = requestValues.getNotifyType();
        long beginTime = requestValues.getBeginTime();
        // The repository answers through exactly one of the two callback methods below, and each
        // one ends this use case by calling the use case callback.
        mNotifyRepository.loadHistoryNotifyData(notifyType, beginTime, new NotifyCenterDataSource.LoadNotifyDataCallBack() {
            @Override
            public void onSuccessLoadNotifyData(@NonNull List<NotifyMsg> notifyList) {
                // Every message is kept, with no filtering by type here; an empty input list
                // produces an empty, successful response rather than an error.
                List<NotifyObj> mListNotify = new ArrayList<>();
                for (NotifyMsg notifyMsg : notifyList){
                    NotifyObj notifyObj = new NotifyObj();
                    notifyObj.setDesc(notifyMsg.getDesc());
                    notifyObj.setTitle(notifyMsg.getTitle());
                    notifyObj.setType(notifyMsg.getType());
                    notifyObj.setTimeStamp(notifyMsg.getTimeStamp());
                    notifyObj.setImgUrl(notifyMsg.getImgUrl());
                    notifyObj.setUrl(notifyMsg.getUrl());
                    notifyObj.setLink(notifyMsg.getLink());
                    mListNotify.add(notifyObj);
                }
                //把这个频道的notify排序，从大到小
                comparableList(mListNotify);
                LoadHistoryNotify.ResponseValue responseValue = new LoadHistoryNotify.ResponseValue(mListNotify);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailedLoadData(int errorCode, String errorMsg, JSONObject jsonObject) {
                // The JSONObject payload is dropped; callers see only the code and the message.
                getUseCaseCallBack().onError(errorCode,errorMsg);
            }
        });
    }

    /**
     * 实现Notify的可排序,降序排列
     * @param list
     */
    private void comparableList(List list){
        // Each timestamp is turned into a string by DorvodexUtil.TimeStamp2Date, and the strings
        // are compared with the arguments swapped, giving descending string order: formatted
        // values "b" and "a" come out as "b", "a". Collections.sort is stable, so items with equal
        // strings keep their input order.
        Collections.sort(list, new Comparator<NotifyObj>() {
            @Override
            public int compare(NotifyObj arg0, NotifyObj arg1) {
                String time0 = DorvodexUtil.TimeStamp2Date(arg0.getTimeStamp());
                String time1 = DorvodexUtil.TimeStamp2Date(arg1.getTimeStamp());
                return time1.compareTo(time0);
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue{
        private List<NotifyObj> mListNotify;

        public ResponseValue(@NonNull List<NotifyObj> listNotify) {
            mListNotify = Preconditions.checkNotNull(listNotify,"NotifyObj is null");
        }

        public List<NotifyObj> getListNotify() {
            return mListNotify;
        }
    }

    /**
     * Immutable pair of notification type and begin time, passed unchanged to
     * loadHistoryNotifyData.
     */
    public static final class RequestValue implements UseCase.RequestValues{

        private int mNotifyType;
        private long mBeginTime;

        public RequestValue(int notifyType, long beginTime) {
            mNotifyType = notifyType;
            mBeginTime = beginTime;
        }

        public long getBeginTime() {
            return mBeginTime;
        }

        public int getNotifyType() {
            return mNotifyType;
        }
    }
}
