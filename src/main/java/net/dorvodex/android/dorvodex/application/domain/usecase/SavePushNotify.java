/*
 * Stores a push notification in the notification center. Each field carried by RequestValue is
 * copied into a new NotifyMsg, which is handed to NotifyCenterRepository.saveNotifyItem. Saving is
 * the only effect of executeUseCase, and ResponseValue has no fields.
 */
package net.dorvodex.android.dorvodex.application.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.NotifyMsg;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterRepository;

public class SavePushNotify extends UseCase<SavePushNotify.RequestValue, SavePushNotify.ResponseValue> {

    private NotifyCenterRepository mNotifyCenterRepository;

    public SavePushNotify(@NonNull NotifyCenterRepository notifyCenterRepository) {
        // checkNotNull rejects a null repository at construction, so a missing dependency fails
        // here rather than on the first save.
        mNotifyCenterRepository = Preconditions.checkNotNull(notifyCenterRepository);
    }

    @Override
    protected void executeUseCase(RequestValue requestValue) {
        // A fresh NotifyMsg is built on each execution, so separate requests never share a message
        // object.
        NotifyMsg notifyMsg = new NotifyMsg();
        notifyMsg.setUrl(requestValue.getUrl());
        notifyMsg.setTitle(requestValue.getTitle());
        notifyMsg.setImgUrl(requestValue.getImgUrl());
        notifyMsg.setDesc(requestValue.getDesc());
        notifyMsg.setTimeStamp(requestValue.getTimeStamp());
        notifyMsg.setType(requestValue.getType());
        notifyMsg.setLink(requestValue.getLink());

        // save push notify
        mNotifyCenterRepository.saveNotifyItem(notifyMsg);
    }

    public static final class RequestValue implements UseCase.RequestValues {

        private String mTitle;
        private int mType;
        private String mDesc;
        private long mTimeStamp;
        private String mUrl;
        private String mImgUrl;
        private String mLink;

        /**
         * Arguments are positional and several share a type: title, desc, url, imgUrl and link are
         * all Strings, so swapping two of them compiles but stores the wrong value. No argument is
         * checked for null here.
         */
        public RequestValue(String title, int type, String desc, long timeStamp, String url, String imgUrl, String link) {
            mTitle = title;
            mType = type;
            mDesc = desc;
            mTimeStamp = timeStamp;
            mUrl = url;
            mImgUrl = imgUrl;
            mLink = link;
        }

        public String getLink() {
            return mLink;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getType() {
            return mType;
        }

        public String getDesc() {
            return mDesc;
        }

        public long getTimeStamp() { return mTimeStamp; }

        public String getUrl() {
            return mUrl;
        }

        public String getImgUrl() {
            return mImgUrl;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
    }
}
