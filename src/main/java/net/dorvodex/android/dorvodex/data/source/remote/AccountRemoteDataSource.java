/*
 * Performs account operations against a remote HTTP service. Most methods first read the stored
 * account through the local account source, put its gear and registration ids plus the caller's
 * arguments into a JSON body, and post it to a relative endpoint through the shared HTTP client.
 * Replies are judged by their "status" field, and each outcome is handed to the caller's callback
 * as an Account, a device list, a message result or a string. Only sendMessage posts without
 * reading the stored account first. The saving, caching and refresh methods, and the loadAccount
 * overload that takes a refresh flag, throw IllegalAccessError instead of doing work. One instance
 * is shared through getInstance.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cc.calmenix.android_firewall.utils.DeviceState;
import cc.calmenix.android_firewall.utils.SystemTools;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DeviceType;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.MessageResult;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote side of the account data source. It keeps no account data of its own: ids come from the
 * local account source, and the only local writes are the DNS-block flag in settings and the
 * shared-URL reply cache.
 */
public class AccountRemoteDataSource implements AccountDataSource {

    /**
     * Volatile, so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object and not a partly built one.
     */
    private static volatile AccountRemoteDataSource INSTANCE;

    /**
     * Shared client used for every post; each call gives a relative endpoint name and a JSON body.
     */
    private HttpClient mHttpClient;
    /**
     * Source of the stored account; nearly every request reads it first to learn the gid and rid
     * to send.
     */
    private AccountLocalDataSource mLocalDataSource;
    /**
     * Settings store written after each successful info reply to record whether DNS is blocked.
     */
    private SettingsLocalDataSource mSettingsLocalDataSource;

    /**
     * Every dependency is fetched from its own getInstance with the given context, so this object
     * holds the same shared instances as the rest of the app.
     */
    private AccountRemoteDataSource(@NonNull Context context) {
        // A null context fails here, before any dependency is fetched.
        Preconditions.checkNotNull(context, "context is null");
        mLocalDataSource = AccountLocalDataSource.getInstance(context);
        mSettingsLocalDataSource = SettingsLocalDataSource.getInstance(context);
        mHttpClient = HttpClient.getInstance(context);
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists. The context matters
     * only on the call that builds the instance, and later calls return it whatever context they
     * pass.
     */
    public static AccountRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AccountRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Refreshes the account from the server. The stored account provides the gid, rid and alias,
     * and then loadAccountWithGidRid asks info.htm for current data.
     */
    @Override
    public void loadAccount(@NonNull final LoadAccountCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account,
                                        @Nullable DialogInfo dialogInfo) {
                // The ids stay as strings because loadAccountWithGidRid compares them by string
                // equality with the ids the server returns.
                String gid = account.getGearId();
                String rid = account.getRegId();
                // The alias is passed along because the account built from the reply takes its
                // alias from here and never reads one from the reply.
                String alias = account.getAlias();
                loadAccountWithGidRid(gid, rid, alias, callback);
            }

            // The local error code, message and JSON are all dropped; the caller always gets -40
            // with "Not Found" and no JSON.
            @Override
            public void onLoadFailed(int errCode, String errMsg, @Nullable JSONObject errJson) {
                callback.onLoadFailed(-40, "Not Found", null);
            }

            // A mismatch reported by the local source is not forwarded, so the caller's callback
            // hears nothing in that case.
            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    @Override
    public void loadAccount(boolean isRefresh, @NonNull LoadAccountCallback callback) {
        // Should NOT get here
        throw new IllegalAccessError();
    }

    /**
     * Logs in with a phone number and SMS code. The stored ids are sent when an account exists,
     * and loginWithGidRid does the request either way.
     */
    @Override
    public void login(@NonNull final String areaCode,
                      @NonNull final String phoneNumber,
                      @NonNull final String validateCode,
                      @NonNull final String androidId,
                      @NonNull final LoginCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull final Account dbAccount,
                                        @Nullable DialogInfo dialogInfo) {
                // Long.valueOf parses the stored decimal strings, for example "1024" to 1024, so
                // the ids go into the body as JSON numbers.
                long gid = Long.valueOf(dbAccount.getGearId());
                long rid = Long.valueOf(dbAccount.getRegId());
                loginWithGidRid(gid, rid, areaCode, phoneNumber, validateCode, androidId,
                        callback);
            }

            // Without a stored account, the login still goes ahead with both ids set to 0.
            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                final long gid = 0L;
                final long rid = 0L;
                loginWithGidRid(gid, rid, areaCode, phoneNumber, validateCode, androidId,
                        callback);
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    /**
     * Moves the stored account to the given phone number through move.htm. It needs a stored
     * account: a local load failure goes straight to onFailed with the local code and message but
     * no JSON.
     */
    @Override
    public void migrate(@NonNull final String areaCode,
                        @NonNull final String phoneNumber,
                        @NonNull final String validateCode,
                        @NonNull final MigrateCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull final Account localAcct,
                                        @Nullable DialogInfo dialogInfo) {
                final JSONObject reqParams = new JSONObject();
                try {
                    reqParams.put("gid", Long.valueOf(localAcct.getGearId()));
                    reqParams.put("rid", Long.valueOf(localAcct.getRegId()));
                    reqParams.put("country", areaCode);
                    reqParams.put("phone", phoneNumber);
                    reqParams.put("code", validateCode);
                } catch (JSONException e) {
                    final String errMsg = e.getMessage();
                    DorvodexLogger.debugAndSave(errMsg);
                    final int errCode = -10;
                    callback.onFailed(errCode, "", null);
                    return;
                }

                String url = "move.htm";
                mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errCode, @Nullable Exception e) {
                        String errMsg = null;
                        if (e != null) {
                            errMsg = e.getMessage();
                        }
                        callback.onFailed(errCode, errMsg, null);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject respJson) {
                        // optInt gives -10 when "status" is missing or not numeric, so such a
                        // reply is treated as a failure and never as success.
                        final int retCode =
                                respJson.optInt("status",
                                        -10);
                        final String errMsg = respJson.optString("error");

                        // A new Account is built from the reply alone; the stored account's alias
                        // and other fields are not copied into it.
                        if (retCode == 0) {
                            Account account = new Account();
                            account.setGearId(
                                    respJson.optString("gid"));
                            account.setRegId(
                                    respJson.optString("rid"));
                            account.setName(respJson.optString("name"));
                            account.setFlow(respJson.optLong("flow"));
                            // edate is multiplied by 1000, so a reply of 1700 gives an end date of
                            // 1700000. A missing edate reads as 0 and stays 0.
                            account.setEndDate(
                                    respJson.optLong("edate") * 1000L);
                            account.setDateFlow(respJson.optLong("dateflow"));
                            account.setNb(respJson.optInt("nb"));
                            callback.onSucceeded(account);
                        } else {
                            callback.onFailed(retCode, errMsg, respJson);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                callback.onFailed(retCode, errMsg, null);
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    /**
     * Fetches the devices grouped with the stored account from group.htm and sends this device's
     * name as the alias.
     */
    @Override
    public void loadDeviceList(final LoadDeviceListCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull final Account locAcct,
                                        @Nullable DialogInfo dialogInfo) {
                final JSONObject reqParams = new JSONObject();
                try {
                    reqParams.put("gid", Long.valueOf(locAcct.getGearId()));
                    reqParams.put("rid", Long.valueOf(locAcct.getRegId()));
                    // The alias comes from the device's current name, not from the stored account.
                    reqParams.put("alias", DeviceState.getDeviceName());
                } catch (JSONException e) {
                    callback.onLoadFailed(-10, "", null);
                    return;
                }

                String url = "group.htm";
                mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errCode, @Nullable Exception e) {
                        String errMsg = null;
                        if (e != null) {
                            errMsg = e.getMessage();
                        }
                        callback.onLoadFailed(errCode, errMsg, null);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject respJson) {
                        // Only status 0 is a success. The top-level name, gid, rid and friend
                        // count are read once and later given to the list entry that stands for
                        // this device.
                        int retCode = respJson.optInt("status", -10);
                        String retMsg = respJson.optString("error");
                        if (retCode == 0) {
                            List<Account> acctList = new ArrayList<>();
                            String acctName = respJson.optString("name");
                            String bindGearId = respJson.optString("gid");
                            String bindRegId = respJson.optString("rid");
                            int friends = respJson.optInt("friend");
                            JSONArray jsonArray =
                                    respJson.optJSONArray("list");
                            // A missing "list" array is not an error: an empty list is delivered
                            // along with any parsed dialog.
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json;
                                    // One entry that is not a JSON object ends the whole call with
                                    // -10 and the reply, and none of the entries already built are
                                    // delivered.
                                    try {
                                        json = jsonArray.getJSONObject(i);
                                    } catch (JSONException e) {
                                        retCode = -10;
                                        callback.onLoadFailed(retCode, "", respJson);
                                        return;
                                    }
                                    Account account = new Account();
                                    account.setAlias(json.optString("alias"));
                                    account.setGearId(json.optString("gid"));
                                    DeviceType deviceType = null;
                                    // Maps the numeric type to the enum constant with that
                                    // ordinal. Type 1 picks the constant with ordinal 1, while a
                                    // negative value or one past the last ordinal falls back to
                                    // Other. A missing type reads as 0 and picks the first
                                    // constant.
                                    for (DeviceType aType : DeviceType.values()) {
                                        int type = aType.ordinal();
                                        if (json.optInt("type") == type) {
                                            deviceType = aType;
                                            break;
                                        }
                                    }
                                    if (deviceType == null) {
                                        deviceType = DeviceType.Other;
                                    }
                                    account.setType(deviceType);
                                    // Every listed device is marked as bound, because it came from
                                    // the server's group list.
                                    account.setBind(true);
                                    // Any non-zero "manager" value counts as manager, and a
                                    // missing one counts as not manager. This differs from the
                                    // info reply, where only exactly 1 counts.
                                    int isManager = json.optInt("manager", 0);
                                    if (isManager == 0) {
                                        account.setManager(false);
                                    } else {
                                        account.setManager(true);
                                    }
                                    // The entry whose gid equals the stored gid is this device. It
                                    // takes the top-level ids, name and friend count from the
                                    // reply, its flow, nb, end date and date flow from the stored
                                    // account, and is marked local. Other entries keep only alias,
                                    // gid, type, bind and manager.
                                    if (locAcct.getGearId().equals(
                                            json.optString("gid"))) {
                                        account.setGearId(bindGearId);
                                        account.setRegId(bindRegId);
                                        account.setName(acctName);
                                        account.setFlow(locAcct.getFlow());
                                        account.setNb(locAcct.getNb());
                                        account.setFriends(friends);
                                        account.setLocal(true);
                                        account.setEndDate(locAcct.getEndDate());
                                        account.setDateFlow(locAcct.getDateFlow());
                                    }
                                    acctList.add(account);
                                }
                            }
                            // The dialog info is parsed from the whole reply and passed with the
                            // list, possibly with no entries.
                            DialogInfo dialogInfo = Parser.parseDialog(respJson);
                            callback.onDeviceListLoaded(acctList, dialogInfo);
                        } else {
                            callback.onLoadFailed(retCode, retMsg, respJson);
                        }
                    }
                });
            }

            // Unlike migrate and changePhone, the local error JSON is passed on unchanged.
            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                callback.onLoadFailed(retCode, errMsg, retJson);
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    @Override
    public void saveAccount(@NonNull Account account) {
        // Should NOT get here
        throw new IllegalAccessError();
    }

    @Override
    public void cacheSharedUrl(String hostname, JSONObject json) {
        // Should NOT get here
        throw new IllegalAccessError();
    }

    @Override
    public void saveDeviceList(@NonNull List<Account> deviceList) {
        // Should NOT get here
        throw new IllegalAccessError();
    }

    /**
     * Asks unbind.htm to detach the device with gid from the stored account's group. The target is
     * parsed into a number like the caller's own ids.
     */
    @Override
    public void removeDevice(String gid, final RemoveDeviceCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull final Account account,
                                        @Nullable DialogInfo dialogInfo) {
                JSONObject reqParams = new JSONObject();
                try {
                    reqParams.put("gid", Long.valueOf(account.getGearId()));
                    reqParams.put("rid", Long.valueOf(account.getRegId()));
                    reqParams.put("target", Long.valueOf(gid));
                } catch (JSONException e) {
                    final int retCode = -10;
                    callback.onRemoveFailed(retCode, "", null);
                    return;
                }

                String url = "unbind.htm";
                mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errCode, @Nullable Exception e) {
                        String errMsg = null;
                        if (e != null) {
                            errMsg = e.getMessage();
                        }
                        callback.onRemoveFailed(errCode, errMsg, null);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject respJson) {
                        int retCode = respJson.optInt("status", -10);
                        String retMsg = respJson.optString("error");
                        // Status 0 is the only success, and nothing is read from the reply on that
                        // path.
                        if (retCode == 0) {
                            callback.onDeviceRemoved();
                        } else {
                            callback.onRemoveFailed(retCode, retMsg, respJson);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                callback.onRemoveFailed(retCode, errMsg, retJson);
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    /**
     * Asks chgname.htm to change the stored account's phone number. Unlike migrate and login, the
     * stored ids are sent as their raw strings and not parsed into numbers.
     */
    @Override
    public void changePhone(@NonNull final String areaCode,
                            @NonNull final String phoneNumber,
                            @NonNull final String validateCode,
                            @NonNull final ChangePhoneCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account,
                                        @Nullable DialogInfo dialogInfo) {
                JSONObject reqParams = new JSONObject();
                // The loaded account is kept so the success path can update and return that same
                // object instead of building a new one.
                final Account localAcct = account;
                try {
                    reqParams.put("gid", localAcct.getGearId());
                    reqParams.put("rid", localAcct.getRegId());
                    reqParams.put("country", areaCode);
                    reqParams.put("phone", phoneNumber);
                    reqParams.put("code", validateCode);
                } catch (JSONException e) {
                    final String errMsg = e.getMessage();
                    DorvodexLogger.debugAndSave(errMsg);
                    final int errCode = -10;
                    callback.onFailed(errCode, "", null);
                    return;
                }

                String url = "chgname.htm";
                mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errCode, @Nullable Exception e) {
                        String errMsg = null;
                        if (e != null) {
                            errMsg = e.getMessage();
                        }
                        callback.onFailed(errCode, errMsg, null);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject respJson) {
                        int retCode = respJson.optInt("status",
                                -10);
                        String retMsg = respJson.optString("error");

                        // On success the loaded account gets the ids from the reply and the new
                        // phone number as its name, and is passed to onSucceeded; nothing here
                        // saves it.
                        if (retCode == 0) {
                            localAcct.setGearId(respJson.optString("gid"));
                            localAcct.setRegId(respJson.optString("rid"));
                            localAcct.setName(phoneNumber);
                            callback.onSucceeded(localAcct);
                        } else {
                            callback.onFailed(retCode, retMsg, respJson);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                callback.onFailed(retCode, errMsg, null);
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    /**
     * Asks sendsms.htm to send a verification SMS. It is the only request here that runs without
     * reading the stored account, so it works before any login.
     */
    @Override
    public void sendMessage(@NonNull final String areaCode,
                            @NonNull final String phoneNumber,
                            @NonNull final SendMessageCallback callback) {
        final JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("country", areaCode);
            reqParams.put("phone", phoneNumber);
        } catch (JSONException e) {
            final int retCode = -10;
            callback.onSendFailed(retCode, "", null);
            return;
        }

        String url = "sendsms.htm";
        mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject respJson) {
                int retCode = respJson.optInt("status", -10);
                String retMsg = respJson.optString("error");

                if (retCode == 0) {
                    MessageResult result = new MessageResult();
                    result.setFreeze(respJson.optInt("freeze"));
                    result.setDelay(respJson.optInt("delay"));
                    // optDouble returns NaN when "interval" is missing, so the result's interval
                    // is NaN rather than 0 in that case.
                    double interval = respJson.optDouble("interval");
                    result.setInterval(interval);
                    result.setRemain(respJson.optInt("remain"));
                    // The dialog info parsed from the reply goes with the result, so the SMS
                    // endpoint can also trigger a dialog.
                    DialogInfo dialogInfo = Parser.parseDialog(respJson);
                    callback.onSendSucceed(result, dialogInfo);
                } else {
                    callback.onSendFailed(retCode, retMsg, respJson);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable Exception e) {
                // Unlike the other failure handlers, the message starts as an empty string, so it
                // is null only if the exception's own message is null.
                String errMsg = "";
                if (e != null) {
                    errMsg = e.getMessage();
                }
                callback.onSendFailed(errCode, errMsg, null);
            }
        });
    }

    /**
     * Uploads log text to pushlog.htm along with the stored ids, sent as strings.
     */
    @Override
    public void logUpload(final String logContent, final LogUploadCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account,
                                        @Nullable DialogInfo dialogInfo) {
                JSONObject reqParams = new JSONObject();
                try {
                    reqParams.put("gid", account.getGearId());
                    reqParams.put("rid", account.getRegId());
                    reqParams.put("log", logContent);
                } catch (JSONException e) {
                    final int retCode = -10;
                    callback.onUploadFailed(retCode, "", null);
                    return;
                }

                String url = "pushlog.htm";
                mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errCode, @Nullable Exception e) {
                        String errMsg = null;
                        if (e != null) {
                            errMsg = e.getMessage();
                        }
                        callback.onUploadFailed(errCode, errMsg, null);
                    }

                    // Every reply that arrives counts as success: the status and error fields are
                    // not read.
                    @Override
                    public void onResponse(@NonNull JSONObject respJson) {
                        callback.onUploadSucceed();
                    }
                });
            }

            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                callback.onUploadFailed(retCode, errMsg, retJson);
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    /**
     * Sends the device's mac and imei with the stored ids to hardware.htm and returns the server's
     * "msg" text.
     */
    @Override
    public void retrieveOldAccount(final String mac,
                                   final String imei,
                                   final RetrieveOldAccountCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account,
                                        @Nullable DialogInfo dialogInfo) {
                JSONObject reqParams = new JSONObject();
                try {
                    reqParams.put("gid", account.getGearId());
                    reqParams.put("rid", account.getRegId());
                    reqParams.put("mac", mac);
                    reqParams.put("imei", imei);
                } catch (JSONException e) {
                    final int retCode = -10;
                    callback.onFailed(retCode, "", null);
                    return;
                }

                String url = "hardware.htm";
                mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errCode, @Nullable Exception e) {
                        String errMsg = null;
                        if (e != null) {
                            errMsg = e.getMessage();
                        }
                        callback.onFailed(errCode, errMsg, null);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject respJson) {
                        int retCode = respJson.optInt("status", -10);
                        String retMsg = respJson.optString("error");

                        // Statuses 0 and 1 both count as success and both pass "msg" to onSucceed;
                        // a missing "msg" gives an empty string.
                        if (retCode == 0
                                || retCode == 1) {
                            String msg = respJson.optString("msg");
                            callback.onSucceed(msg);
                        } else {
                            callback.onFailed(retCode, retMsg, respJson);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                callback.onFailed(retCode, errMsg, retJson);
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    /**
     * Sends details of a failed connection to back_info.htm. It takes no callback: neither the
     * caller nor any listener learns whether the report arrived.
     */
    @Override
    public void reportConnectionFailedInfo(final int netType,
                                           final long connectIp,
                                           final long redAddr,
                                           final long bridgeIp,
                                           final int port,
                                           final int errCode,
                                           final long connectAt) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account,
                                        @Nullable DialogInfo dialogInfo) {
                JSONObject reqParams = new JSONObject();
                try {
                    // The ids are parsed into numbers here, and the other values go in as the ints
                    // and longs they already are.
                    reqParams.put("gid", Long.valueOf(account.getGearId()));
                    reqParams.put("rid", Long.valueOf(account.getRegId()));
                    reqParams.put("network", netType);
                    reqParams.put("source_ip", connectIp);
                    reqParams.put("red_ip", redAddr);
                    reqParams.put("node_ip", bridgeIp);
                    reqParams.put("port", port);
                    reqParams.put("code", errCode);
                    reqParams.put("timestamp", connectAt);
                } catch (JSONException e) {
                    // A failure while building the body ends the report quietly, and nothing is
                    // posted.
                    return;//Not report error, ignore this
                }

                String url = "back_info.htm";
                mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errCode, @Nullable Exception e) {
                        //Not report error, ignore this
                        return;
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject respJson) {
                        //Do nothing
                        return;
                    }
                });
            }

            // Without a stored account nothing is reported, since the body has no ids to carry.
            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                //Do nothing
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    @Override
    public void refreshAccount() {
        // Should NOT get here
        throw new IllegalAccessError();
    }

    /**
     * Like the other refresh and save methods, this throws IllegalAccessError instead of doing any
     * work.
     */
    @Override
    public void refreshDevices() {
        throw new IllegalAccessError();
    }

    /**
     * Asks tinyurl.htm for a short link to a path and query on hostname. The body has the form
     * {gid, rid, uri: {path, query}}, with the stored ids sent as strings.
     */
    @Override
    public void loadSharedUrl(final String hostname,
                              @Nullable final String uriPath,
                              @Nullable final Map<String, String> uriQuery,
                              final boolean isForceReload,
                              final LoadSharedUrlCallback callback) {
        mLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account,
                                        @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                    JSONObject uriJson = new JSONObject();
                    JSONObject queryJson = new JSONObject();
                    // A null uriPath removes "path" from the uri object, because JSONObject.put
                    // drops a key whose value is null; null query values are dropped the same way.
                    uriJson.put("path", uriPath);
                    if (uriQuery != null) {
                        for (Map.Entry<String, String> entry : uriQuery.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            queryJson.put(key, value);
                        }
                    }
                    // "source" and "friend" are put after the caller's pairs, so they replace any
                    // caller entries with those keys. For example, a caller "source" of "x"
                    // becomes hostname.
                    queryJson.put("source", hostname);
                    queryJson.put("friend", account.getGearId());
                    uriJson.put("query", queryJson);
                    reqJson.put("uri", uriJson);
                } catch (JSONException e) {
                    DorvodexLogger.debugAndSave(e.getMessage());
                    callback.onFailed(-10, "", null);
                    return;
                }

                mHttpClient.postJson("tinyurl.htm", reqJson,
                        new HttpCallback.JsonCallback() {
                            @Override
                            public void onFailure(int errCode, @Nullable Exception e) {
                                String errMsg = null;
                                if (e != null) {
                                    errMsg = e.getMessage();
                                }
                                callback.onFailed(errCode, errMsg, null);
                            }

                            @Override
                            public void onResponse(@NonNull JSONObject respJson) {
                                int retCode = respJson.optInt("status",
                                        -10);
                                String retMsg = respJson.optString("error");
                                if (retCode == 0) {
                                    // The whole successful reply is cached under hostname through
                                    // the local source before the link is handed back, so the
                                    // cache is written first.
                                    mLocalDataSource.cacheSharedUrl(hostname, respJson);
                                    // A missing "tinyurl" gives an empty string, which is still
                                    // passed to onSucceeded.
                                    String sharedUrl = respJson.optString(
                                            "tinyurl", "");
                                    callback.onSucceeded(sharedUrl);
                                } else {
                                    callback.onFailed(retCode, retMsg, respJson);
                                }
                            }
                        });
            }

            // When no local account can be loaded, the local error is passed to this callback.
            @Override
            public void onLoadFailed(int retCode, String errMsg, @Nullable JSONObject retJson) {
                callback.onFailed(retCode, errMsg, retJson);
            }

            @Override
            public void onRidNotMatch() {
                // Do nothing
            }
        });
    }

    /**
     * Loads current account data from info.htm for the given ids. The reply's ids must equal the
     * ones sent, or the callback gets onRidNotMatch instead of an account.
     */
    private void loadAccountWithGidRid(String gid, String rid, final String alias,
                                       @NonNull final LoadAccountCallback callback) {
        final JSONObject reqParams = new JSONObject();
        try {
            // The ids go in as the strings given, so the body matches the stored form.
            reqParams.put("gid", gid);
            reqParams.put("rid", rid);
        } catch (JSONException e) {
            String errMsg = e.getMessage();
            DorvodexLogger.debugAndSave(errMsg);
            int errCode = -10;
            callback.onLoadFailed(errCode, "", null);
            return;
        }
        // Copies of the ids are kept so the reply handler can compare them with the ids the server
        // returns.
        final String ngid = gid;
        final String nrid = rid;
        String url = "info.htm";
        mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
            @Override
            public void onFailure(int errCode, @Nullable Exception e) {
                String errMsg = null;
                if (e != null) {
                    errMsg = e.getMessage();
                }
                callback.onLoadFailed(errCode, errMsg, null);
            }

            @Override
            public void onResponse(@NonNull JSONObject respJson) {
                int retCode = respJson.optInt("status", -10);
                String errMsg = respJson.optString("error");
                // Only status 0 builds an account; any other status goes to onLoadFailed with the
                // error text and the reply.
                if (retCode == 0) {
                    Account account = new Account();
                    account.setGearId(respJson.optString("gid"));
                    account.setRegId(respJson.optString("rid"));
                    account.setFlow(respJson.optLong("flow"));
                    account.setNb(respJson.optInt("nb"));
                    account.setName(respJson.optString("name"));
                    // As in migrate and login, edate is multiplied by 1000; for example 60 gives
                    // 60000.
                    account.setEndDate(
                            respJson.optLong("edate") * 1000L);
                    account.setDateFlow(respJson.optLong("dateflow"));
                    // bind, manager and need_alert are true only when the value is exactly 1, so 2
                    // or a missing field reads as false.
                    account.setBind(
                            respJson.optInt("bind") == 1);
                    account.setManager(
                            respJson.optInt("manager")
                                    == 1);
                    account.setForce(respJson.optInt("force"));
                    account.setLess(respJson.optInt("less"));
                    account.setNeedAlert(respJson.optInt("need_alert")
                            == 1);
                    // The alias comes from the caller, which read it from the stored account,
                    // because the reply carries none.
                    account.setAlias(alias);
                    // DNS is blocked when the server reports block_dns as 0
                    recordIsBlockDNS(respJson.optInt("block_dns")
                            == 0);
                    DialogInfo dialogInfo = Parser.parseDialog(respJson);
                    // The comparison is exact string equality, so "0123" from the store would not
                    // match "123" from the server.
                    if (ngid.equals(account.getGearId())
                            && nrid.equals(account.getRegId())) {
                        callback.onAccountLoaded(account, dialogInfo);
                    } else {
                        callback.onRidNotMatch();
                    }
                } else {
                    callback.onLoadFailed(retCode, errMsg, respJson);
                }
            }
        });
    }

    /**
     * Forwards the flag to the settings store; it is called only from the info reply handler.
     */
    private void recordIsBlockDNS(boolean isBlockDNS) {
        mSettingsLocalDataSource.setIsBlockDNS(isBlockDNS);
    }

    /**
     * Performs the login request to login.htm. It adds the device name as alias, a root flag and
     * the Android id to the caller's values, and builds the account from the reply.
     */
    private void loginWithGidRid(long gid, long rid,
                                 @NonNull String areaCode, @NonNull String phoneNumber,
                                 @NonNull String validateCode, @NonNull String androidId,
                                 @NonNull final LoginCallback callback) {
        JSONObject reqParams = new JSONObject();
        // The alias is read once and used both in the request and on the returned account, so the
        // two always match.
        final String alias = DeviceState.getDeviceName();
        // root is 1 when root access is available and 0 otherwise, and is sent as a number.
        int root = 0;
        if (SystemTools.isRootAvailable()) {
            root = 1;
        }
        try {
            reqParams.put("gid", gid);
            reqParams.put("rid", rid);
            reqParams.put("country", areaCode);
            reqParams.put("alias", alias);
            reqParams.put("root", root);
            reqParams.put("phone", phoneNumber);
            reqParams.put("code", validateCode);
            reqParams.put("android_id", androidId);
        } catch (JSONException e) {
            String errMsg = e.getMessage();
            DorvodexLogger.debugAndSave(errMsg);
            int errCode = -10;
            callback.onFailed(errCode, "", null);
            return;
        }
        String url = "login.htm";
        mHttpClient.postJson(url, reqParams, new HttpCallback.JsonCallback() {
            @Override
            public void onFailure(int errCode, @Nullable Exception e) {
                String errMsg = null;
                if (e != null) {
                    errMsg = e.getMessage();
                }
                callback.onFailed(errCode, errMsg, null);
            }

            @Override
            public void onResponse(@NonNull JSONObject respJson) {
                int retCode = respJson.optInt("status", -10);
                String errMsg = respJson.optString("error");
                // Statuses 0 and 2 both count as success; the "error" text is still passed to
                // onSucceeded, so the caller can show it when it is not empty.
                if (retCode == 0
                        || retCode == 2) {
                    Account account = new Account();
                    account.setGearId(respJson.optString("gid"));
                    account.setRegId(respJson.optString("rid"));
                    account.setName(respJson.optString("name"));
                    account.setFlow(respJson.optLong("flow"));
                    account.setEndDate(
                            respJson.optLong("edate") * 1000L);
                    account.setDateFlow(respJson.optLong("dateflow"));
                    account.setNb(respJson.optInt("nb"));
                    account.setAlias(alias);
                    // Every account returned from login is marked as manager, whatever the reply
                    // says; bind is not set here.
                    account.setManager(true);
                    DialogInfo dialogInfo = Parser.parseDialog(respJson);
                    callback.onSucceeded(account, errMsg, dialogInfo);
                } else {
                    callback.onFailed(retCode, errMsg, respJson);
                }
            }
        });
    }

}
