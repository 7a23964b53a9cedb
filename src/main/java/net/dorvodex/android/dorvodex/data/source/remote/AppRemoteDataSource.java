/*
 * Uploads app data to the server as JSON posts: per-day traffic records, the installed app list,
 * and single install, remove, boost or normal events. Each upload first asks
 * AccountLocalDataSource for the account. Only inside onAccountLoaded does it post, sending the
 * account's gear id and reg id as gid and rid. When either failure callback fires instead, nothing
 * is sent. AppLocalDataSource supplies the flow records and the uploaded flag, and is told what
 * was reported. Responses are ignored, except for the app-list post, whose per-package status is
 * written back into the AppInfo objects and saved locally.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.AppFlow;
import net.dorvodex.android.dorvodex.data.AppInfo;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AppDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AppLocalDataSource;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRemoteDataSource implements AppDataSource {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AppRemoteDataSource INSTANCE = null;

    private HttpClient mHttpClient;
    /**
     * Supplies the flow records to report and the app-list uploaded flag, and receives the
     * reported state back.
     */
    private AppLocalDataSource mAppLocalDataSource;
    /**
     * Provides the Account whose gear id and reg id go into every request as gid and rid.
     */
    private AccountLocalDataSource mAccountLocalDataSource;

    private AppRemoteDataSource(Context context) {
        mHttpClient = HttpClient.getInstance(context);
        mAppLocalDataSource = AppLocalDataSource.getInstance(context);
        mAccountLocalDataSource = AccountLocalDataSource.getInstance(context);
    }

    /**
     * The instance is created on the first call, with a second check under the class lock so
     * concurrent first callers share one object. Only the first caller's Context is used; Context
     * arguments on later calls are ignored.
     */
    public static AppRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadAppInfoList(@NonNull LoadAppInfoListCallback callback) {
    }

    @Override
    public void loadAppInfo(String packageName, @NonNull LoadAppInfoCallback callback) {
    }

    /**
     * Reports the locally recorded app flow, grouped by day, then marks it as reported.
     * @param days The number of days before today (including today) to report.
     */
    @Override
    public void reportAppFlow(final int days) {
        // Rows arrive as a flat list. The loop below buckets them by getDateInt, so each day
        // becomes one request.
        List<AppFlow> reportFlowList = mAppLocalDataSource.queryReportFlowByDays(days);

        // SparseArray keeps its int keys sorted ascending, so days whose ints read as yyyyMMdd are
        // handed on in date order.
        SparseArray<List<AppFlow>> reportFlowArray = new SparseArray<>();
        for (AppFlow flowInfo : reportFlowList) {
            final int dateInt = flowInfo.getDateInt();
            List<AppFlow> flowList = reportFlowArray.get(dateInt);
            if (flowList != null) {
                flowList.add(flowInfo);
            } else {
                List<AppFlow> newFlowList = new ArrayList<>();
                newFlowList.add(flowInfo);
                reportFlowArray.put(dateInt, newFlowList);
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        for (int i = 0; i < reportFlowArray.size(); i++) {
            int dateInt = reportFlowArray.keyAt(i);
            Date date;
            try {
                // The key is read as its decimal digits in yyyyMMdd form. A key that fails to
                // parse skips its whole day group, and that group is not posted.
                date = sdf.parse(String.valueOf(dateInt));
            } catch (ParseException e) {
                continue;
            }
            List<AppFlow> flowList = reportFlowArray.valueAt(i);
            reportFlow(date, flowList);
        }
        // Marks the same days range as reported locally, once the loop has handed every parseable
        // day to reportFlow.
        mAppLocalDataSource.reportAppFlow(days);
    }

    @Override
    public void addAppFlow(String packageName, long flow, boolean isWifi) {
    }

    @Override
    public void removeAppInfo(String packageName) {
    }

    @Override
    public void saveAppInfo(AppInfo info) {
    }

    /**
     * Uploads the app list unless {@link AppLocalDataSource#isAppListUploaded()} reports it as already uploaded.
     */
    @Override
    public void reportAppList(final List<AppInfo> appList) {
        // When the local flag says the list was already uploaded, nothing happens: no account load
        // and no post.
        if (!mAppLocalDataSource.isAppListUploaded()) {
            mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
                @Override
                public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                    final JSONObject reqJson = new JSONObject();
                    JSONArray packageArray = new JSONArray();
                    // Each app becomes {"name": app name, "package": package name}. An entry whose
                    // put throws is left out of the array.
                    for (AppInfo info : appList) {
                        final JSONObject infoObject = new JSONObject();
                        try {
                            infoObject.put("name", info.getAppName());
                            infoObject.put("package", info.getPackageName());
                        } catch (JSONException e) {
                            continue;
                        }
                        packageArray.put(infoObject);
                    }
                    // If appList is empty, or every entry was dropped, nothing is posted and the
                    // local list is left unchanged.
                    if (packageArray.length() == 0) return;
                    try {
                        reqJson.put("gid", account.getGearId());
                        reqJson.put("rid", account.getRegId());
                        reqJson.put("pkgs", packageArray);
                    } catch (JSONException e) {
                        return;
                    }
                    mHttpClient.postJson("applist.htm", reqJson, new HttpCallback.JsonCallback() {
                        @Override
                        public void onFailure(int errorCode, Exception e) {

                        }

                        @Override
                        public void onResponse(JSONObject resJson) {
                            // A missing status reads as -10, so only an explicit 0 counts as
                            // success. Any other value leaves both the AppInfo objects and local
                            // storage untouched.
                            int status = resJson.optInt("status", -10);
                            if (status == 0) {
                                JSONArray packageArray = resJson.optJSONArray("pkgs");
                                for (int i = 0; packageArray != null && i < packageArray.length(); i++) {
                                    JSONObject item;
                                    try {
                                        item = packageArray.getJSONObject(i);
                                        if (item == null) continue;
                                    } catch (JSONException e) {
                                        continue;
                                    }
                                    // Status 1 sets recommended and status 2 sets black-listed.
                                    // Any other value clears both flags; for example, status 0
                                    // gives false and false.
                                    boolean isRecommend = (item.optInt("status") == 1);
                                    boolean isOnBlackList = (item.optInt("status") == 2);
                                    // Packages are compared ignoring case, and the search stops at
                                    // the first match. Apps not named in the response keep their
                                    // current flags, and response packages with no matching local
                                    // app are ignored.
                                    for (AppInfo appInfo : appList) {
                                        if (appInfo.getPackageName().equalsIgnoreCase(item.optString("package"))) {
                                            appInfo.setRecommend(isRecommend);
                                            appInfo.setOnBlackList(isOnBlackList);
                                            break;
                                        }
                                    }
                                }
                                // Saves the same appList objects that the loop above just updated
                                // in place.
                                mAppLocalDataSource.reportAppList(appList);
                            }
                        }
                    });
                }

                @Override
                public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                }

                @Override
                public void onRidNotMatch() {
                }
            });
        }
    }

    @Override
    public void reportAppSettings(String packageName, boolean isBoost) {
        // Becomes {"boost": packageName} or {"normal": packageName} in the appctl.htm request.
        if (isBoost) {
            reportAppControl("boost", packageName);
        } else {
            reportAppControl("normal", packageName);
        }
    }

    @Override
    public void reportAppInstall(String packageName) {
        reportAppControl("install", packageName);
    }

    @Override
    public void reportAppUninstall(String packageName) {
        reportAppControl("remove", packageName);
    }

    @Override
    public void refreshAppList() {
        // This source does not support the operation, and every call throws IllegalAccessError.
        throw new IllegalAccessError();
    }

    /**
     * Posts {gid, rid, key: value} to appctl.htm. For example, reportAppInstall("pkg") sends
     * "install": "pkg" alongside gid and rid. Both the response and any failure are ignored.
     */
    private void reportAppControl(final String key, final String value) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                    reqJson.put(key, value);
                } catch (JSONException e) {
                    return;
                }
                mHttpClient.postJson("appctl.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errorCode, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // don't care about the result.
                    }
                });
            }

            // In either failure callback the event is dropped, with no post and no retry.
            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {

            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    /**
     * Posts one day's records to pushflow.htm as {gid, rid, date, list}. The Date is written back
     * out as yyyy-MM-dd, and each list item is {package, cell, wifi}.
     */
    private void reportFlow(final Date date, final List<AppFlow> flowList) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String dateStr = sdf.format(date);
                JSONArray flowArray = new JSONArray();
                for (AppFlow flowInfo : flowList) {
                    JSONObject item = new JSONObject();
                    // Records with zero cellular and zero wifi are skipped. A day where every
                    // record is zero is still posted, with an empty list.
                    if (flowInfo.getCellular() == 0 && flowInfo.getWifi() == 0) continue;
                    try {
                        item.put("package", flowInfo.getPackageName());
                        item.put("cell", flowInfo.getCellular());
                        item.put("wifi", flowInfo.getWifi());
                    } catch (JSONException e) {
                        continue;
                    }
                    flowArray.put(item);
                }
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                    reqJson.put("date", dateStr);
                    reqJson.put("list", flowArray);
                } catch (JSONException e) {
                    return;
                }
                mHttpClient.postJson("pushflow.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errorCode, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // don't care about the result.
                    }
                });
            }

            // If the account cannot be loaded, this day's records are not sent. reportAppFlow
            // still marks them as reported.
            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {

            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }
}
