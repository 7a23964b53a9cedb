/*
 * Fetches notification messages newer than a given version for the stored account and hands them
 * to a LoadNotifyDataCallBack. The account's ids come first from AccountLocalDataSource, then the
 * request is posted to push.htm and each entry of the reply's project array becomes a NotifyMsg.
 * Times travel in seconds on the wire and are held in milliseconds locally. Only remote loading is
 * served; the history, query, version, save and expiry entry points always throw.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.NotifyMsg;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyCenterRemoteDataSource implements NotifyCenterDataSource {

    private static volatile NotifyCenterRemoteDataSource INSTANCE;

    private HttpClient mHttpClient;
    private AccountLocalDataSource mAccountLocalDataSource;

    private NotifyCenterRemoteDataSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        // Both helpers get the application context, so the singleton never keeps the caller's own
        // context.
        mHttpClient = HttpClient.getInstance(context.getApplicationContext());
        mAccountLocalDataSource = AccountLocalDataSource.getInstance(context.getApplicationContext());
    }

    /**
     * Double-checked locking on a volatile field; later calls ignore the context they pass.
     */
    public static NotifyCenterRemoteDataSource getINSTANCE(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (NotifyCenterRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NotifyCenterRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadRemoteNotifyData(final long recentlyVersion, @NonNull final LoadNotifyDataCallBack loadNotifyDataCallBack) {
        // The request needs the account's ids, so it is only built once the local account load
        // answers.
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                String gearid = account.getGearId();
                String regid = account.getRegId();

                JSONObject requestJson = new JSONObject();

                try {
                    requestJson.put("gid", gearid);
                    requestJson.put("rid", regid);
                    // The version is held in milliseconds and sent in whole seconds: 5500 goes out
                    // as 5, dropping the remainder.
                    requestJson.put("version", recentlyVersion / 1000);
                } catch (JSONException e) {
                    // A JSON build failure is reported as -10 with an empty message before any
                    // request goes out.
                    loadNotifyDataCallBack.onFailedLoadData(-10, "", null);
                    return;
                }

                mHttpClient.postJson("push.htm", requestJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onResponse(JSONObject resJson) {
                        // A missing status reads as -10 and counts as a failure.
                        int status = resJson.optInt("status", -10);
                        String error = resJson.optString("error");

                        List<NotifyMsg> notifyMsgList = new ArrayList<>();
                        if (status == 0) {
                            JSONArray project = resJson.optJSONArray("project");
                            // A status 0 reply with no project array, or an empty one, is reported
                            // as failure -44 rather than as an empty success.
                            if (project != null && project.length() > 0) {
                                for (int i = 0; i < project.length(); i++) {
                                    NotifyMsg notifyMsg = new NotifyMsg();
                                    JSONObject notifyMsgJson = project.optJSONObject(i);
                                    notifyMsg.setTitle(notifyMsgJson.optString("title"));
                                    notifyMsg.setType(notifyMsgJson.optInt("type"));
                                    notifyMsg.setDesc(notifyMsgJson.optString("desc"));
                                    // ctime arrives in seconds, so 5 becomes 5000 to match the
                                    // millisecond version used above; missing fields become empty
                                    // strings or 0.
                                    notifyMsg.setTimeStamp(notifyMsgJson.optLong("ctime")*1000);
                                    notifyMsg.setImgUrl(notifyMsgJson.optString("imgurl"));
                                    // The message's url is read from the notifyjump key, kept
                                    // apart from link.
                                    notifyMsg.setUrl(notifyMsgJson.optString("notifyjump"));
                                    notifyMsg.setLink(notifyMsgJson.optString("link"));
                                    notifyMsgList.add(notifyMsg);
                                }
                                // The list keeps the server's order.
                                loadNotifyDataCallBack.onSuccessLoadNotifyData(notifyMsgList);
                            } else {
                                loadNotifyDataCallBack.onFailedLoadData(-44, null, null);
                            }
                        } else {
                            // Server errors pass their code and text but not the reply JSON.
                            loadNotifyDataCallBack.onFailedLoadData(status, error, null);
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        String err = null;
                        if (e != null) {
                            err = e.getMessage();
                        }
                        // Transport failures keep the HTTP layer's code; the message is null when
                        // no exception came with it.
                        loadNotifyDataCallBack.onFailedLoadData(code, err, null);
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                // Unlike the ins source, an account load failure is passed through here with its
                // own code, message and JSON.
                loadNotifyDataCallBack.onFailedLoadData(statusCode, errMsg, json);
            }

            @Override
            public void onRidNotMatch() {

            }
        });

    }

    @Override
    public void loadHistoryNotifyData(int size, long nowTime, @NonNull LoadNotifyDataCallBack notifyDataCallBack) {
        // This source only fetches from the server; asking it for stored history always throws
        // IllegalAccessError, as do the methods below.
        throw new IllegalAccessError();
    }

    @Override
    public void queryNotifyIsShow(long version, @NonNull QueryNotifyIsShowCallBack queryNotifyIsShowCallBack) {
        throw new IllegalAccessError();
    }

    @Override
    public void getNotifyRecentlyVersion(@NonNull GetNotifyRecentlyVersion getNotifyRecentlyVersion) {
        throw new IllegalAccessError();
    }

    @Override
    public void saveNotifyItem(@NonNull NotifyMsg notifyMsg) {
        throw new IllegalAccessError();
    }

    @Override
    public void isExpireThirty() {
        throw new IllegalAccessError();
    }
}
