/*
 * Drives the app list screen. It fetches the list through the GetAppList use case, sorts it by
 * flow in descending order and hands it to the view. It sorts and filters the lists the view
 * passes in, and runs the app-switch report and the notify-back request. Every use case runs
 * through UseCaseHandler, with callbacks that forward results to the view. The constructor
 * registers itself with the view, so the view has its presenter as soon as one is built.
 */
package net.dorvodex.android.dorvodex.applist;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.applist.domain.model.AppList;
import net.dorvodex.android.dorvodex.applist.domain.usecase.AppListNotifyBack;
import net.dorvodex.android.dorvodex.applist.domain.usecase.GetAppList;
import net.dorvodex.android.dorvodex.applist.domain.usecase.ReportAppSwitch;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.service.Connector;

class AppListPresenter implements AppListContract.Presenter {
    private UseCaseHandler mUseCaseHandler;
    private AppListContract.View mAppListView;
    private Connector mConnector;
    private GetAppList mGetAppList;
    private ReportAppSwitch mReportAppSwitch;
    private AppListNotifyBack mNotifyBack;
    private List<AppList> mSearchList;


    AppListPresenter(UseCaseHandler useCaseHandler, Connector connector, AppListContract.View appListView
            , GetAppList getAppList, ReportAppSwitch reportAppSwitch, AppListNotifyBack notifyBack) {
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "checkNotNull is null");
        mConnector = Preconditions.checkNotNull(connector,"Connector is null");
        mAppListView = Preconditions.checkNotNull(appListView,"appListView is null");
        mGetAppList = Preconditions.checkNotNull(getAppList,"getAppList is null");
        mReportAppSwitch = Preconditions.checkNotNull(reportAppSwitch, "reportAppSwitch is null");
        mNotifyBack = Preconditions.checkNotNull(notifyBack,"AppListNotifyBack is null");

        mSearchList = new ArrayList<>();
        // This runs last, after every field is set, because the view may call back into the
        // presenter once it has a reference.
        mAppListView.setPresenter(this);
    }

    @Override
    public void start() {
        getAppList();
    }

    @Override
    public void getAppList() {
        // The loading indicator is switched on here and switched off in each of the three callback
        // branches.
        mAppListView.setLoadingIndicator(true);
        mUseCaseHandler.execute(mGetAppList,new GetAppList.RequestValues(),
                new UseCase.UseCaseCallBack<GetAppList.ResponseValue>(){

                    @Override
                    public void onSuccess(GetAppList.ResponseValue response) {
                        mAppListView.setLoadingIndicator(false);
                        // The list is sorted in place and then the same object is passed on. The
                        // fragment keeps it as mCurrentList, so later in-place sorts change the
                        // fragment's list too.
                        sortFlowApp(response.getAppList());
                        mAppListView.showOriginAppList(response.getAppList());
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mAppListView.setLoadingIndicator(false);

                        mAppListView.onError(errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mAppListView.setLoadingIndicator(false);
                        mAppListView.showRidNotMatch();
                    }
                });
    }

    @Override
    public void SortAppFlow(@NonNull String type, @NonNull List<AppList> appLists) {
       // The type is matched case-insensitively. A value other than "SortFlow" or "SortABC" does
       // nothing. Both branches reorder the caller's list in place before showing it.
       if ("SortFlow".equalsIgnoreCase(type)){
            sortFlowApp(appLists);
           mAppListView.showLocalAppList(appLists);
       }else if ("SortABC".equalsIgnoreCase(type)){
           sortFlowABC(appLists);
           mAppListView.showLocalAppList(appLists);
       }
    }

    //sort by flow, largest first
    private void sortFlowApp(List<AppList> appList){
        // Comparing app2 to app1 gives descending order. For example, flows 10, 300, 50 become
        // 300, 50, 10. Collections.sort is stable, so apps with equal flow keep their relative
        // order.
        Collections.sort(appList, new Comparator<AppList>() {
            @Override
            public int compare(AppList app1, AppList app2) {
                return Long.valueOf(app2.getFlow()).compareTo(Long.valueOf(app1.getFlow()));
            }
        });
    }

    private void sortFlowABC(List<AppList> appList){
        //sort by app name, ignoring case
        Collections.sort(appList, new Comparator<AppList>() {
            @Override
            public int compare(AppList app1, AppList app2) {
                // Ordering ignores case. For example, "apple", "Banana", "app" sort to "app",
                // "apple", "Banana".
                return app1.getAppName().compareToIgnoreCase(app2.getAppName());
            }
        });
    }

    @Override
    public void getSearchApp(@NonNull String strSearch, @NonNull List<AppList> appList) {
        //get search result
        mSearchList.clear();
        //search local
        for (int i=0;i<appList.size();i++){
            // A case-insensitive substring match. For example, "Ma" matches both "Maps" and
            // "Gmail". mSearchList is reused and cleared on each call, and the view copies it, so
            // reuse does not alias the adapter's list.
            if (appList.get(i).getAppName().toLowerCase().contains(strSearch.toLowerCase())){
                mSearchList.add(appList.get(i));
            }
        }
        // An empty query matches every app in the loop above. That result is not used: the full
        // list is re-sorted by flow in place and shown instead.
        if (!TextUtils.isEmpty(strSearch)){
            mAppListView.showLocalAppList(mSearchList);
        }else {
            sortFlowApp(appList);
            mAppListView.showLocalAppList(appList);

        }
    }

    @Override
    public void reportAppSwitch(@NonNull String packageName, int uid, boolean isBoost) {
        // Reports a per-app change through the Connector. All three callbacks are empty, so the
        // outcome never reaches the view.
        mUseCaseHandler.execute(mReportAppSwitch,
                new ReportAppSwitch.RequestValues(mConnector,uid,packageName,isBoost),
                new UseCase.UseCaseCallBack<ReportAppSwitch.ResponseValue>() {

                    @Override
                    public void onSuccess(ReportAppSwitch.ResponseValue response) {

                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {

                    }

                    @Override
                    public void onRidNotMatch() {

                    }
                });
    }

    @Override
    public void getNotifyBack(@NonNull String from) {
        AppListNotifyBack.RequestValue requestValue = new AppListNotifyBack.RequestValue(from);
        // On success the response's DialogInfo is shown through the view, and on error its message
        // is toasted. On a registration mismatch nothing happens, unlike getAppList, which sends
        // the user to login.
        mUseCaseHandler.execute(mNotifyBack, requestValue,
                new UseCase.UseCaseCallBack<AppListNotifyBack.ResponseValue>() {
                    @Override
                    public void onSuccess(AppListNotifyBack.ResponseValue response) {
                        DialogInfo dialogInfo = response.getDialogInfo();
                        mAppListView.showAppListDialog(dialogInfo);
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mAppListView.onError(errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                    }
                });
    }
}
