/*
 * Fetches settings data from the server with the same pattern as the payment source: load the
 * stored account, post a JSON body with its gid and rid (plus "from" for notify-back), and treat
 * the reply as success only when "status" is 0. Update replies become an UpdateInfo, redirect
 * replies become a de-duplicated IP list and are cached whole in the local settings source, and
 * notify-back replies yield a dialog. Host, redirect-refresh, caching and DNS-block methods of the
 * interface throw IllegalAccessError, so those belong to the local source. One lazily created
 * instance is shared by every caller.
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
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsRemoteDataSource implements SettingsDataSource {
    /**
     * Volatile so the unlocked null check in getInstance never sees a half-built instance.
     */
    private static volatile SettingsRemoteDataSource INSTANCE;
    private HttpClient mHttpClient;
    private AccountLocalDataSource mAccountLocalDataSource;
    private SettingsLocalDataSource mSettingsLocalDataSource;

    private SettingsRemoteDataSource(@NonNull Context context) {
        // Rejects a null context before the shared HttpClient and the local sources are fetched.
        Preconditions.checkNotNull(context);
        mHttpClient = HttpClient.getInstance(context);
        mAccountLocalDataSource = AccountLocalDataSource.getInstance(context);
        mSettingsLocalDataSource = SettingsLocalDataSource.getInstance(context);
    }

    /**
     * Double-checked locking as in the payment source; only the first caller's context is used.
     */
    public static SettingsRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (SettingsRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SettingsRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadUpdateInfoCallback(final LoadUpdateInfoCallback callback) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                } catch (JSONException e) {
                    // -10 with an empty message means the request body could not be built, so
                    // nothing was sent.
                    callback.onFailed(-10, "", null);
                    return;
                }

                mHttpClient.postJson("update.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errorCode, Exception e) {
                        String msg = null;
                        if (e != null) {
                            msg = e.getMessage();
                        }
                        callback.onFailed(errorCode, msg, null);
                    }

                    @Override
                    public void onResponse(JSONObject json) {
                        // A reply with no "status" field reads as -10 and is handled as a failure.
                        int status = json.optInt("status", -10);
                        String errMsg = json.optString("error");
                        if (status == 0) {
                            // success
                            UpdateInfo info = new UpdateInfo();
                            // The version name comes from "version" and the numeric code from
                            // "version_code"; missing fields become "" or 0, so an incomplete
                            // reply gives version code 0 instead of failing.
                            info.setVersionName(json.optString("version"));
                            info.setDescription(json.optString("desc"));
                            info.setDownloadUrl(json.optString("url"));
                            info.setPackageSize(json.optLong("size"));
                            info.setVersionCode(json.optInt("version_code"));
                            info.setMd5(json.optString("md5"));
                            // Unlike the failure path, success passes neither the server's "error"
                            // text nor the raw reply.
                            callback.onUpdateInfoLoaded(info);
                        } else {
                            // failed
                            callback.onFailed(status, errMsg, json);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject originJson) {
                callback.onFailed(statusCode, errMsg, originJson);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    @Override
    public void loadRedirectIpList(final LoadRedirectIpListCallback callback) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                } catch (JSONException e) {
                    callback.onFailed(-10, "", null, null);
                    return;
                }

                mHttpClient.postJson("redirect-ip.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errorCode, Exception e) {
                        String msg = null;
                        if (e != null) {
                            msg = e.getMessage();
                        }
                        callback.onFailed(errorCode, msg, null, null);
                    }

                    @Override
                    public void onResponse(JSONObject json) {
                        int status = json.optInt("status", -10);
                        String errMsg = json.optString("error");
                        if (status == 0) {
                            // success
                            List<String> ipList = new ArrayList<>();
                            JSONArray ipArray = json.optJSONArray("direct_ip");
                            // A missing "direct_ip" array gives an empty list, which still goes
                            // through the success path.
                            if (ipArray != null) {
                                for(int i=0; i<ipArray.length(); i++) {
                                    String ip = ipArray.optString(i);
                                    // Duplicates are dropped while keeping first-seen order; for
                                    // example ["a","b","a"] gives ["a","b"]. Each contains call
                                    // scans the list, which is linear in its size.
                                    if (ip != null && !ipList.contains(ip)) {
                                        ipList.add(ip);
                                    }
                                }
                            }

                            // cache all json data
                            mSettingsLocalDataSource.cacheRedirectIpList(json);
                            callback.onRedirectIpListLoaded(ipList);
                        } else {
                            // failed
                            callback.onFailed(status, errMsg, json, null);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject originJson) {
                callback.onFailed(statusCode, errMsg, originJson, null);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    @Override
    public void refreshHosts() {
        throw new IllegalAccessError();
    }

    @Override
    public void updateHost(String key, String host) {
        throw new IllegalAccessError();
    }

    @Override
    public void refreshRedirectIpList() {
        throw new IllegalAccessError();
    }

    @Override
    public void cacheRedirectIpList(JSONObject originJson) {
        throw new IllegalAccessError();
    }

    @Override
    public void loadNotifyBack(String fromCode, final LoadNotifyBackDialogCallBack loadNotifyBackDialogCallBack) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                    reqJson.put("from", fromCode);
                } catch (JSONException e) {
                    loadNotifyBackDialogCallBack.onFailedNotifyBack(-10, "", null);
                    return;
                }

                mHttpClient.postJson("notify_back.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errorCode, Exception e) {
                        String msg = null;
                        if (e != null) {
                            msg = e.getMessage();
                        }
                        loadNotifyBackDialogCallBack.onFailedNotifyBack(errorCode, msg, null);
                    }

                    @Override
                    public void onResponse(JSONObject json) {
                        int status = json.optInt("status", -10);
                        String errMsg = json.optString("error");
                        if (status == 0) {
                            DialogInfo dialogInfo = Parser.parseDialog(json);
                            // On status 0 with no dialog in the reply, neither callback method is
                            // called.
                            if (dialogInfo != null) {
                                loadNotifyBackDialogCallBack.onSuccessLoadDialog(dialogInfo);
                            }
                        } else {
                            // failed
                            loadNotifyBackDialogCallBack.onFailedNotifyBack(status, errMsg, null);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject originJson) {
                // The account-load failure is forwarded with its code and message, but its JSON is
                // dropped.
                loadNotifyBackDialogCallBack.onFailedNotifyBack(statusCode, errMsg, null);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    @Override
    public void setIsBlockDNS(boolean block) {
        // DNS blocking is not handled by the remote source; both of these methods throw
        // IllegalAccessError, an Error that catch (Exception) does not stop.
        throw new IllegalAccessError();
    }

    @Override
    public void queryBlockDNS(QueryBlockDNSMsgResultCallBack queryBlockDNSMsgResultCallBack) {
        throw new IllegalAccessError();
    }
}
