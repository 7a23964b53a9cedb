/*
 * Loads the Ins list and publishes it into shared static Constant fields before reporting it. A
 * repository refresh is forced when 30 minutes have passed since the last refresh or when
 * Constant.INS_REFRESH_ORIGIN is set, and that flag is cleared once used. On success the item and
 * its four lists are stored globally. On failure only the code and message go to the caller, and
 * the globals keep their previous contents.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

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

public class HomeGetInsList extends UseCase<HomeGetInsList.RequestValue, HomeGetInsList.ResponseValue> {
    private static final long CACHE_SPLASH_TIME = 30 * 60 * 1000L;
    /**
     * Starts at 0, so the first execution in a process always refreshes; it is static, so all
     * instances share it.
     */
    private static long sRefreshTimestamp = 0L;
    private InsRepository mInsRepository;

    public HomeGetInsList(@NonNull InsRepository repository) {
        mInsRepository = repository;
    }

    @Override
    protected void executeUseCase(final RequestValue requestValues) {
        if (sRefreshTimestamp + CACHE_SPLASH_TIME < System.currentTimeMillis()
                || Constant.INS_REFRESH_ORIGIN) {
            Constant.INS_REFRESH_ORIGIN = false;
            mInsRepository.refreshInsList();
            sRefreshTimestamp = System.currentTimeMillis();
        }

        Constant.INS_REFRESH_UPDATE = true;

        int from = requestValues.getFrom();
        // Reset before each load, and INS_REFRESH_UPDATE is set, whether or not a refresh
        // happened.
        Constant.INS_REQUEST_INS_API_TIME = 0;
        mInsRepository.loadInsList(new InsDataSource.LoadInsListCallback() {
            @Override
            public void onInsListLoadSuccess(InsItem insItem) {
                Constant.INS_ITEM = insItem;

                // Only the MM list passes through DorvodexUtil.filledData; the others are copied as
                // returned.
                List<InsItem> insMMList = DorvodexUtil.filledData(insItem.getInsMMList());
                // Each shared list is cleared and refilled in place, so code holding a reference
                // to these list objects sees the new contents without getting a new reference.
                Constant.INS_MM_LIST.clear();
                Constant.INS_MM_LIST.addAll(insMMList);

                Constant.INS_WH_LIST.clear();
                Constant.INS_WH_LIST.addAll(insItem.getInsWHList());

                Constant.INS_XQ_LIST.clear();
                Constant.INS_XQ_LIST.addAll(insItem.getInsXQList());

                Constant.INS_ALL_LIST.clear();
                Constant.INS_ALL_LIST.addAll(insItem.getAllList());

                // Callers get the result only after the global lists have been updated.
                getUseCaseCallBack().onSuccess(new HomeGetInsList.ResponseValue(insItem));
            }

            @Override
            public void onInsListLoadFailed(int errorCode, String returnMessage, @Nullable JSONObject seaFood) {
                getUseCaseCallBack().onError(errorCode, returnMessage);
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
