/*
 * Counts installed apps for display. The loaded list is reduced to one entry per app UID, skipping
 * blacklisted entries, and the boosted entries among those are counted. Both counts go to
 * onSuccess; a load failure reports error code 0 with an empty message.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.util.SparseArray;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.AppInfo;
import net.dorvodex.android.dorvodex.data.source.AppDataSource;
import net.dorvodex.android.dorvodex.data.source.AppRepository;

public class GetAppsNum extends UseCase<GetAppsNum.RequestValue, GetAppsNum.ResponseValue> {
    public static final class RequestValue implements UseCase.RequestValues {

    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private int mInstallAppNum;
        private int mBoostAppNum;

        public ResponseValue(int installAppNum, int boostAppNum) {
            mInstallAppNum = installAppNum;
            mBoostAppNum = boostAppNum;
        }

        public int getInstallAppNum() {
            return mInstallAppNum;
        }

        public int getBoostAppNum() {
            return mBoostAppNum;
        }
    }

    private AppRepository mRepository;

    public GetAppsNum(AppRepository repository) {
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        mRepository.loadAppInfoList(new AppDataSource.LoadAppInfoListCallback() {
            @Override
            public void onAppInfoListLoaded(List<AppInfo> appInfos) {
                SparseArray<AppInfo> uidApps = new SparseArray<>();
                for (AppInfo appInfo : appInfos) {
                    if (!appInfo.isOnBlackList()) {
                        // Only the first non-blacklisted entry seen for a UID is kept, so apps
                        // sharing a UID count once and the kept entry alone decides the boost
                        // count. For example, A (uid 10050, boosted) then B (uid 10050, not
                        // boosted) gives 1 installed and 1 boosted, while B before A gives 1 and
                        // 0.
                        AppInfo app = uidApps.get(appInfo.getAppUid());
                        if (null == app) {
                            uidApps.put(appInfo.getAppUid(), appInfo);
                        }
                    }
                }
                int boostAppNum = 0;
                for (int i = 0; i < uidApps.size(); ++i) {
                    if (uidApps.valueAt(i).isBoost()) {
                        boostAppNum++;
                    }
                }
                // An empty or fully blacklisted list yields 0 installed and 0 boosted.
                ResponseValue responseValue = new ResponseValue(uidApps.size(), boostAppNum);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onLoadFailed() {
                getUseCaseCallBack().onError(0, "");
            }
        });
    }

}
