/*
 * Use case that loads every AppInfo from the app repository and reports a list of AppList items,
 * one per uid, in ascending uid order. Blacklisted entries are skipped before duplicates are
 * removed, and the remaining fields are copied into new model objects. A failed load is reported
 * as onError(0, "") with no detail.
 */
package net.dorvodex.android.dorvodex.applist.domain.usecase;

import android.util.SparseArray;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.applist.domain.model.AppList;
import net.dorvodex.android.dorvodex.data.AppInfo;
import net.dorvodex.android.dorvodex.data.source.AppDataSource;
import net.dorvodex.android.dorvodex.data.source.AppRepository;

public class GetAppList extends UseCase<GetAppList.RequestValues,GetAppList.ResponseValue> {
  private AppRepository mAppRepository;

  public GetAppList(AppRepository appRepository) {
    mAppRepository = Preconditions.checkNotNull(appRepository, "appRepository is null");
  }

  @Override
  protected void executeUseCase(RequestValues requestValues) {
    mAppRepository.loadAppInfoList(new AppDataSource.LoadAppInfoListCallback() {
      @Override
      public void onAppInfoListLoaded(List<AppInfo> appInfoList) {
        // Sorts the received list in place by ascending uid. Collections.sort is stable, so
        // entries with equal uids keep the repository's order. For example, uids 10010a, 1000,
        // 10010b become 1000, 10010a, 10010b.
        Collections.sort(appInfoList, new Comparator<AppInfo>() {
          @Override
          public int compare(AppInfo o1, AppInfo o2) {
            int uid1 = o1.getAppUid();
            int uid2 = o2.getAppUid();
            return (uid1 == uid2 ? 0 : uid1 > uid2 ? 1 : -1);
          }
        });
        SparseArray<AppInfo> appArray = new SparseArray<>();
        for (AppInfo appInfo : appInfoList) {
          // Filtering comes before the duplicate check, so a uid whose first entry is blacklisted
          // is still listed if a later entry for it is not.
          if (appInfo.isOnBlackList()) continue;
          // The first surviving entry for a uid wins, and later entries with the same uid are
          // ignored.
          AppInfo item = appArray.get(appInfo.getAppUid());
          if (item == null) {
            appArray.put(appInfo.getAppUid(), appInfo);
          }
        }
        List<AppList> AppList = new ArrayList<>();
        // SparseArray keeps its keys sorted, so iterating by index yields items in ascending uid
        // order.
        for(int i = 0; i < appArray.size(); ++i) {
          AppInfo appInfo = appArray.valueAt(i);
          if(appInfo.isOnBlackList()) continue;
          net.dorvodex.android.dorvodex.applist.domain.model.AppList item
                  = new net.dorvodex.android.dorvodex.applist.domain.model.AppList();
          // The comparison ignores case, so any capitalization of this package name marks the item
          // as a system app.
          if (appInfo.getPackageName().equalsIgnoreCase("calmenix.android.system")) {
            item.setSysApp(true);
          }
          item.setAppUid(appInfo.getAppUid());
          item.setBoost(appInfo.isBoost());
          item.setFlow(appInfo.getFlow());
          item.setIcon(appInfo.getIcon());
          item.setAppName(appInfo.getAppName());
          item.setPackageName(appInfo.getPackageName());
          item.setRecommend(appInfo.isRecommend());
          AppList.add(item);
        }
        ResponseValue responseValue = new ResponseValue(AppList);
        getUseCaseCallBack().onSuccess(responseValue);
      }

      @Override
      public void onLoadFailed() {
        // No status code or message is available from the repository here, so zero and an empty
        // string are sent.
        getUseCaseCallBack().onError(0, "");
      }
    });
  }

  public static final class RequestValues implements UseCase.RequestValues {
  }

  public static final class ResponseValue implements UseCase.ResponseValue {
    private List<AppList> mAppList;

    public ResponseValue(List<AppList> appList) {
      // The list may be empty when every entry was blacklisted, but it is never null.
      mAppList = Preconditions.checkNotNull(appList, "appList is null");
    }

    public List<AppList> getAppList() {
      return mAppList;
    }
  }
}
