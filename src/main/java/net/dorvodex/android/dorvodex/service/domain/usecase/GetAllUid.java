/*
 * Loads the app list from AppRepository and turns it into the UIDs of apps that are marked for
 * boosting and are not on the black list. The work happens inside the repository's load callback:
 * a loaded list leads to onSuccess with a ResponseValue, and a failed load leads to onError. Each
 * qualifying UID appears once in the result, in ascending order, because the UIDs are first
 * collected as keys of a SparseBooleanArray. RequestValues carries no data.
 */
package net.dorvodex.android.dorvodex.service.domain.usecase;

import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.AppInfo;
import net.dorvodex.android.dorvodex.data.source.AppDataSource;
import net.dorvodex.android.dorvodex.data.source.AppRepository;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class GetAllUid extends UseCase<GetAllUid.RequestValues, GetAllUid.ResponseValue> {


    private AppRepository mRepository;
    public GetAllUid(AppRepository mRepository){
        this.mRepository=mRepository;
    }
    @Override
    protected void executeUseCase(RequestValues values) {
        mRepository.loadAppInfoList(new AppDataSource.LoadAppInfoListCallback() {
            @Override
            public void onAppInfoListLoaded(List<AppInfo> appInfoList) {
                // A null list ends here without a callback, so the caller then gets neither
                // success nor error.
                if(appInfoList!=null){
                    // Used as a set of UIDs: putting the same UID twice keeps one key, and the
                    // keys are held sorted in ascending order.
                    SparseBooleanArray uidArrayMap=new SparseBooleanArray();
                    for (int i=0;i<appInfoList.size();i++){
                        AppInfo appInfo = null;
                        // An index that fails to resolve is skipped rather than ending the loop.
                        try{
                            appInfo=appInfoList.get(i);
                        }catch (IndexOutOfBoundsException ignored) {
                        }
                        if (appInfo != null) {
                            DorvodexLogger.debugAndSave("onAppInfoListLoaded: "+appInfo.getAppUid()+" "+appInfo.getAppName());
                            // For example, two boosted apps sharing UID 10050 and a boosted
                            // black-listed app with UID 10060 give just [10050].
                            if (!appInfo.isOnBlackList() && appInfo.isBoost()) {
                                uidArrayMap.put(appInfo.getAppUid(), true);
                            }
                        }
                    }
                    List<Integer> uidList = new ArrayList<>();
                    // Reads the keys back by position, so uidList comes out in ascending UID
                    // order.
                    for (int i = 0; i < uidArrayMap.size(); i++) {
                        int key = uidArrayMap.keyAt(i);
                        uidList.add(key);
                    }
                    ResponseValue responseValue=new ResponseValue(uidList);
                    getUseCaseCallBack().onSuccess(responseValue);
                }
            }

            @Override
            public void onLoadFailed() {
                // A failed load is reported with code 0 and an empty message.
                getUseCaseCallBack().onError(0, "");
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {

    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final List<Integer> mUidList;
        public ResponseValue(@NonNull List<Integer> mUidList){
            this.mUidList=mUidList;
        }
        public List<Integer> getUidList(){
            return mUidList;
        }
    }
}
