/*
 * Loads the profile lists through InsRepository, copies them into shared static lists on Constant
 * and reports the item back through the use case callback. A static timestamp, shared by every
 * instance, records the last repository refresh. Before loading, a refresh is requested when that
 * timestamp is over 30 minutes old or when Constant.INS_REFRESH_ORIGIN is set. Failures forward
 * only the status code and message.
 */
package net.dorvodex.android.dorvodex.instagram.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.InsDataSource;
import net.dorvodex.android.dorvodex.data.source.InsRepository;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.json.JSONObject;

public class GetInsList extends UseCase<GetInsList.RequestValue, GetInsList.ResponseValue> {

    /**
     * Set when the class is first initialized, so the first timed refresh falls 30 minutes
     * (1,800,000 ms) after that.
     */
    private static long sRefreshTimestamp = System.currentTimeMillis();

    private static final long CACHE_SPLASH_TIME = 30 * 60 * 1000;

    private InsRepository mInsRepository;

    public GetInsList(@NonNull InsRepository insRepository) {
        mInsRepository = insRepository;
    }

    @Override
    protected void executeUseCase(GetInsList.RequestValue requestValues) {
        //第一层判断：如果大于30分钟，就刷新缓存
        if ((sRefreshTimestamp + CACHE_SPLASH_TIME < System.currentTimeMillis())
                || Constant.INS_REFRESH_ORIGIN) {
            // Clearing the one-shot flag first returns later calls to the time rule; e.g. a
            // flagged call 10 minutes after the last refresh still refreshes and restarts the 30
            // minutes from now.
            Constant.INS_REFRESH_ORIGIN = false;
            mInsRepository.refreshInsList();
            sRefreshTimestamp = System.currentTimeMillis();
        }

        Constant.INS_REFRESH_UPDATE = true;

        int from = requestValues.getFrom();

        Constant.INS_REQUEST_INS_API_TIME = 0;

        mInsRepository.loadInsList(new InsDataSource.LoadInsListCallback() {
            @Override
            public void onInsListLoadSuccess(InsItem insItem) {

                Constant.INS_ITEM = insItem;
                List<InsItem> list = DorvodexUtil.filledData((insItem.getInsMMList()));

                // Lists are cleared and refilled in place, so code holding these list objects sees
                // the new items; addAll throws on null, so each getter must return a list.
                Constant.INS_MM_LIST.clear();
                Constant.INS_MM_LIST.addAll(list);
                Constant.INS_WH_LIST.clear();
                Constant.INS_WH_LIST.addAll(insItem.getInsWHList());
                Constant.INS_XQ_LIST.clear();
                Constant.INS_XQ_LIST.addAll(insItem.getInsXQList());

                Constant.INS_ALL_LIST.clear();
                Constant.INS_ALL_LIST.addAll(insItem.getAllList());

                getUseCaseCallBack().onSuccess(new GetInsList.ResponseValue(insItem));
            }

            @Override
            public void onInsListLoadFailed(int statusCode, String errMsg, @Nullable JSONObject jsModel) {
                // The JSON model is dropped here.
                getUseCaseCallBack().onError(statusCode, errMsg);
            }
        }, from);

    }

    public static final class RequestValue implements RequestValues {

        private int mFrom;

        public RequestValue(int from) {
            mFrom = from;
        }

        public int getFrom() {
            return mFrom;
        }
    }

    public final static class ResponseValue implements UseCase.ResponseValue{

        private InsItem mInsItem;

        public ResponseValue(InsItem insItem){
            mInsItem = insItem;
        }

        public InsItem getInsItem(){
            return mInsItem;
        }

    }
}
