/*
 * Loads an InsItem for a start position from the repository and passes it to the use case
 * callback. Before each load it may ask the repository to refresh: this happens when the shared
 * static timestamp is more than 30 minutes old or when Constant.INS_REFRESH_UPDATE is set. Every
 * call also sets Constant.INS_REFRESH_ORIGIN to true. A success is wrapped in a ResponseValue, and
 * a failure forwards the code and message.
 */
package net.dorvodex.android.dorvodex.insupdate.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.InsDataSource;
import net.dorvodex.android.dorvodex.data.source.InsRepository;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;

import org.json.JSONObject;

public class GetUpdateInsList extends UseCase<GetUpdateInsList.RequestValue, GetUpdateInsList.ResponseValue> {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long CACHE_SPLASH_TIME = 30 * 60 * 1000; //30min
    /**
     * Static, so all instances share one refresh window. Starting at 0 makes the first call
     * refresh, because 0 + 1,800,000 is below any current time.
     */
    private static long sRefreshTimestamp = 0;

    private InsRepository mInsRepository;

    public GetUpdateInsList(@NonNull InsRepository insRepository) {
        mInsRepository = insRepository;
    }

    @Override
    protected void executeUseCase(final GetUpdateInsList.RequestValue requestValue) {

        //check whether the refresh timestamp is expired, pull data
        if (sRefreshTimestamp + CACHE_SPLASH_TIME < System.currentTimeMillis() || Constant.INS_REFRESH_UPDATE) {
            // The flag is cleared so that a forced refresh happens once, not on every later load.
            Constant.INS_REFRESH_UPDATE = false;
            mInsRepository.refreshInsList();
            // The stamp is taken after refreshInsList returns, so the window counts from then.
            sRefreshTimestamp = System.currentTimeMillis();
        }

        //load insItem
        Constant.INS_REFRESH_ORIGIN = true;
        int from = requestValue.getFrom();
        mInsRepository.loadInsList(new InsDataSource.LoadInsListCallback() {
            @Override
            public void onInsListLoadSuccess(InsItem insItem) {
                getUseCaseCallBack().onSuccess(new ResponseValue(insItem));
            }

            @Override
            public void onInsListLoadFailed(int returnCode, String msg, @Nullable JSONObject jsonObject) {
                // The optional JSON payload is dropped; only the code and message reach the
                // caller.
                getUseCaseCallBack().onError(returnCode, msg);
            }
        }, from);
    }

    public static final class RequestValue implements UseCase.RequestValues {

        private int mFrom;

        public RequestValue(int from) {
            mFrom = from;
        }

        public int getFrom() {
            return mFrom;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private InsItem mInsItem;

        public ResponseValue(InsItem insItem) {
            mInsItem = insItem;
        }

        public InsItem getInsItem() {
            return mInsItem;
        }
    }
}
