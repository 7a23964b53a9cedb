/*
 * Connects the message center view to three use cases: fetching the newest notifications, paging
 * through older ones, and fetching dialog info for a code. Each public method builds a request
 * value, hands the use case and a callback to the shared handler, and forwards the result or error
 * to the view. The notify type passed in is captured by the callback and echoed back to the view.
 * This lets one view tell which list a response belongs to. Construction registers the presenter
 * with its view, so the view holds its presenter as soon as this object exists.
 */
package net.dorvodex.android.dorvodex.messagecenter;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.messagecenter.domain.usecase.LoadHistoryNotify;
import net.dorvodex.android.dorvodex.messagecenter.domain.usecase.UpdateNotifyList;
import net.dorvodex.android.dorvodex.messagecenter.domain.usecase.UrlNotifyBack;

public class MessageCenterPresenter implements MessageCenterContract.MsgCenterPresenter{
    @NonNull
    private UseCaseHandler mUseCaseHandler;
    @NonNull
    private MessageCenterContract.MsgCenterView mMsgCenterView;

    private LoadHistoryNotify mLoadHistoryNotify;
    private UpdateNotifyList mUpdateNotifyList;
    private UrlNotifyBack mNotifyBack;

    public MessageCenterPresenter(@NonNull UseCaseHandler useCaseHandler,
                                  @NonNull MessageCenterContract.MsgCenterView msgCenterView,
                                  @NonNull LoadHistoryNotify loadHistoryNotify,
                                  @NonNull UpdateNotifyList updateNotifyList,
                                  @NonNull UrlNotifyBack notifyBack)
    {
        // Every dependency is checked here, so a missing one fails at construction with the given
        // message instead of at first use.
        mMsgCenterView = Preconditions.checkNotNull(msgCenterView,"MessageCenterPresenter msgCenterView is null");
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler,"MessageCenterPresenter useCaseHandler is null");

        mLoadHistoryNotify = Preconditions.checkNotNull(loadHistoryNotify,"LoadHistoryNotify is null");
        mUpdateNotifyList = Preconditions.checkNotNull(updateNotifyList,"UpdateNotifyList is null");
        mNotifyBack = Preconditions.checkNotNull(notifyBack,"UrlNotifyBack is null");
        // Called only after all fields are assigned, so the view never receives a presenter with
        // unset use cases.
        mMsgCenterView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * Requests the newest notifications of the given type. On success the view receives the list
     * through onUpToDateNotifyList; on failure it receives the same type through onError.
     */
    @Override
    public void onUpToDateNotify(final int notifyType) {

        final UpdateNotifyList.RequestValue requestValue = new UpdateNotifyList.RequestValue(notifyType);
        mUseCaseHandler.execute(mUpdateNotifyList,requestValue,new UseCase.UseCaseCallBack<UpdateNotifyList.ResponseValue>() {
            @Override
            public void onSuccess(UpdateNotifyList.ResponseValue response) {
                List<NotifyObj> listNotify = response.getListNotify();
                mMsgCenterView.onUpToDateNotifyList(notifyType,listNotify);
            }

            @Override
            public void onError(int stateCode,String errorMsg) {
                mMsgCenterView.onError(notifyType,stateCode,errorMsg);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    /**
     * Requests a page of notifications of the given type starting from beginTime. The scenes
     * fragment passes the current time for the first page. For later pages it passes the timestamp
     * of the last item it shows.
     */
    @Override
    public void onLoadHistoryNotify(final int notifyType, long beginTime) {
        LoadHistoryNotify.RequestValue requestValue = new LoadHistoryNotify.RequestValue(notifyType,beginTime);
        mUseCaseHandler.execute(mLoadHistoryNotify,requestValue,new UseCase.UseCaseCallBack<LoadHistoryNotify.ResponseValue>() {
            @Override
            public void onSuccess(LoadHistoryNotify.ResponseValue response) {
                List<NotifyObj> listNotify = response.getListNotify();
                mMsgCenterView.onLoadedHistoryNotifyList(notifyType,listNotify);
            }

            @Override
            public void onError(int stateCode,String errorMsg) {
                mMsgCenterView.onError(notifyType, stateCode, errorMsg);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    /**
     * Fetches dialog info for fromCode and asks the view to show it.
     */
    @Override
    public void onLoadNotifyBackDialog(@NonNull String fromCode) {

        UrlNotifyBack.RequestValue requestValue = new UrlNotifyBack.RequestValue(fromCode);
        mUseCaseHandler.execute(mNotifyBack, requestValue, new UseCase.UseCaseCallBack<UrlNotifyBack.ResponseValue>() {
            @Override
            public void onSuccess(UrlNotifyBack.ResponseValue response) {
                DialogInfo dialogInfo = response.getDialogInfo();
                mMsgCenterView.showMsgCenterDialog(dialogInfo);
            }

            @Override
            public void onError(int stateCode, String errorMsg) {

                // A dialog request has no list type, so NOTIFY_DIALOG_ERROR_CODE is passed in its
                // place. A view that handles only a list type such as 1 drops these errors unless
                // the constant equals that type.
                mMsgCenterView.onError(Constant.NOTIFY_DIALOG_ERROR_CODE, stateCode, errorMsg);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }
}
