/*
 * Fetches notifications from the server using a version number and returns those of one requested
 * type, sorted by formatted time, newest string first. It takes two steps. First the repository is
 * asked for the most recent version. Then, whether that succeeds or falls back to a default
 * version, loadRemoteNotifyData is called with it. The requested type is kept in a field between
 * executeUseCase and the later data callback, where successResponseDate uses it to filter, convert
 * and sort the messages before wrapping them in ResponseValue.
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

/**
 * 获取最近的版本号，然后通过版本号与server交互，获取通知
 */
public class UpdateNotifyList extends UseCase<UpdateNotifyList.RequestValue,UpdateNotifyList.ResponseValue> {

    private NotifyCenterRepository mNotifyRepository;
    /**
     * Read in successResponseDate when remote data arrives, not when the request is made, so it
     * holds the type from the most recent executeUseCase call.
     */
    private int mRequestNotifyType;

    public UpdateNotifyList(@NonNull NotifyCenterRepository notifyRepository ) {
        mNotifyRepository = Preconditions.checkNotNull(notifyRepository,"NotifyCenterRepository is null");

    }

    @Override
    protected void executeUseCase(UpdateNotifyList.RequestValue requestValues) {
        mRequestNotifyType = requestValues.getNotifyType();
        // Both outcomes lead on to the remote load; a failed version lookup does not end the use
        // case but continues with the repository-supplied defaultVersion.
        mNotifyRepository.getNotifyRecentlyVersion(new NotifyCenterDataSource.GetNotifyRecentlyVersion() {
            @Override
            public void onSuccess(long version) {
                getRemoteNotify(version);
            }

            @Override
            public void onFailed(long defaultVersion) {
                getRemoteNotify(defaultVersion);
            }
        });

    }

    /**
     * Despite the parameter name, this receives either the recently fetched version or the
     * fallback one. It is the only path that reports an error to the use case callback.
     */
    private void getRemoteNotify(long defaultVersion) {
        mNotifyRepository.loadRemoteNotifyData(defaultVersion, new NotifyCenterDataSource.LoadNotifyDataCallBack() {
            @Override
            public void onSuccessLoadNotifyData(@NonNull List<NotifyMsg> notifyList) {
                successResponseDate(notifyList);
            }

            @Override
            public void onFailedLoadData(int errorCode, String errorMsg, JSONObject jsonObject) {
                getUseCaseCallBack().onError(errorCode, errorMsg);
            }
        });
    }

    //向上层返回请求的消息
    private void successResponseDate(List<NotifyMsg> notifyMsgList){
        //这是返回的特定通知类型的内容
        List<NotifyObj> notifyObjList = new ArrayList<>();
        // Only messages whose type equals the requested type are copied. For example, with type 2
        // requested and incoming types [1, 2, 2], two NotifyObj items are kept. If none match, an
        // empty list is still delivered as success.
        for (int i =0 ; i < notifyMsgList.size();i++){
            NotifyMsg nm = notifyMsgList.get(i);
            if (nm.getType() == mRequestNotifyType){
                NotifyObj no = new NotifyObj();
                no.setImgUrl(nm.getImgUrl());
                no.setTitle(nm.getTitle());
                no.setType(nm.getType());
                no.setTimeStamp(nm.getTimeStamp());
                no.setDesc(nm.getDesc());
                no.setUrl(nm.getUrl());
                no.setLink(nm.getLink());
                notifyObjList.add(no);
            }
        }
        //把这个频道的notify排序，从大到小
        comparableList(notifyObjList);
        // ResponseValue rejects null, but notifyObjList is always a freshly created list here, so
        // the check cannot fire.
        UpdateNotifyList.ResponseValue responseValue = new ResponseValue(notifyObjList);
        getUseCaseCallBack().onSuccess(responseValue);
    }

    /**
     * 实现Notify的可排序,降序排列
     * @param list
     */
    private void comparableList(List list){
        // Sorts by the TimeStamp2Date string of each item with the comparison reversed, so larger
        // strings come first; the stable sort keeps equal strings in their filtered order.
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

    public static final class RequestValue implements UseCase.RequestValues{
        private int mNotifyType;

        public RequestValue(int notifyType) {
            mNotifyType = notifyType;
        }

        /**
         * Private, yet still callable from the enclosing class because nested-class members share
         * access, which is how executeUseCase reads it.
         */
        private int getNotifyType() {
            return mNotifyType;
        }
    }
}
