/*
 * Fetches payment data from the server: each request method first asks the local account source
 * for the stored account, builds a JSON body from the account's gid and rid plus any call-specific
 * fields, posts it to an endpoint through the shared HttpClient, and reports the outcome through
 * the caller's callback. A reply counts as success only when its "status" is 0; a reply with no
 * status reads as -10, the same code used when building the request body throws. Successful
 * channel and service replies are handed whole to the local payment source for caching before they
 * are parsed into Channel and Service lists. The refresh and cache methods of the interface throw
 * here, so callers must route those to the local source. One lazily built instance is shared by
 * every caller.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.Channel;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Service;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.PaymentDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.PaymentLocalDataSource;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRemoteDataSource implements PaymentDataSource {
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built instance, not a partly constructed one.
     */
    private static volatile PaymentRemoteDataSource INSTANCE;
    private HttpClient mHttpClient;
    private AccountLocalDataSource mAccountLocalDataSource;
    private PaymentLocalDataSource mPaymentLocalDataSource;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second, under the lock, stops two racing threads from each building one. Only the context of
     * the first call is used; contexts passed later are ignored.
     */
    public static PaymentRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PaymentRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PaymentRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    private PaymentRemoteDataSource(@NonNull Context context) {
        // Rejects a null context before it reaches the three getInstance calls below.
        Preconditions.checkNotNull(context);
        mHttpClient = HttpClient.getInstance(context);
        mAccountLocalDataSource = AccountLocalDataSource.getInstance(context);
        mPaymentLocalDataSource = PaymentLocalDataSource.getInstance(context);
    }

    @Override
    public void loadChannelList(final LoadChannelListCallback callback) {
        // Every request first needs the stored account because gid and rid go into each body; a
        // failed account load is forwarded to the caller with its own code, message and JSON.
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                } catch (JSONException e) {
                    // -10 with an empty message marks a failure to build the request body, before
                    // anything is sent.
                    callback.onFailed(-10, "", null, null);
                    return;
                }

                mHttpClient.postJson("channel.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errorCode, Exception e) {
                        // The message stays null when the HTTP layer reports a failure without an
                        // exception.
                        String msg = null;
                        if (e != null) {
                            msg = e.getMessage();
                        }
                        callback.onFailed(errorCode, msg, null, null);
                    }

                    @Override
                    public void onResponse(JSONObject json) {
                        // A reply with no "status" field reads as -10, so it takes the failure
                        // branch instead of passing as success.
                        int status = json.optInt("status", -10);
                        String errMsg = json.optString("error");
                        if (status == 0) {
                            // success
                            mPaymentLocalDataSource.cacheChannel(json);

                            List<Channel> channelList = new ArrayList<>();
                            JSONArray array = json.optJSONArray("list");
                            // The null check sits in the loop condition, so a reply without a
                            // "list" array yields an empty channel list instead of an error.
                            for(int i=0; array != null && i<array.length(); i++) {
                                JSONObject channelObject;
                                try {
                                    channelObject = array.getJSONObject(i);
                                } catch (JSONException e) {
                                    // An entry that is not a JSON object is skipped, so the result
                                    // can be shorter than the array.
                                    continue;
                                }

                                if (channelObject == null) {
                                    continue;
                                }

                                Channel channel = new Channel();
                                // Missing fields fall back to org.json defaults: 0 for numbers and
                                // "" for strings. For example {"cid":3,"name":"A"} gives id 3,
                                // name "A", rate 0, color 0 and icon "".
                                channel.setId(channelObject.optInt("cid"));
                                channel.setName(channelObject.optString("name"));
                                channel.setRate(channelObject.optInt("rate"));
                                channel.setIconString(channelObject.optString("icon"));
                                channel.setColor(channelObject.optInt("color"));
                                channelList.add(channel);
                            }

                            // The dialog is parsed from the same reply and delivered with the
                            // list; the server's "error" text is passed along even on success.
                            DialogInfo dialogInfo = Parser.parseDialog(json);
                            callback.onChannelListLoaded(channelList, errMsg, dialogInfo);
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
    public void loadServiceList(final LoadServiceListCallback callback) {
        // Same account-then-post sequence as loadChannelList, sent to service.htm.
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    // mandatory fields
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                } catch (JSONException e) {
                    callback.onFailed(-10, "", null, null);
                    return;
                }

                mHttpClient.postJson("service.htm", reqJson, new HttpCallback.JsonCallback() {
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
                            mPaymentLocalDataSource.cacheService(json);

                            // These top-level texts go to the callback separately from the list
                            // and are "" when absent.
                            String title = json.optString("title");
                            String remark = json.optString("remark");
                            String saveDesc = json.optString("save");
                            List<Service> serviceList = new ArrayList<>();

                            // normal flow
                            JSONObject flowObject = json.optJSONObject("flow");
                            String flowTitle = flowObject == null ? "" : flowObject.optString("title");
                            JSONArray flowArray = flowObject == null ? null : flowObject.optJSONArray("list");
                            for (int i=0; flowArray != null && i<flowArray.length(); i++) {
                                JSONObject o;
                                try {
                                    o = flowArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    continue;
                                }

                                if (o == null) {
                                    continue;
                                }

                                Service service = new Service();
                                // Each entry is tagged with its section's type, and its title is
                                // the section title, not a field of the entry.
                                service.setType(Service.ServiceType.NORMAL);
                                service.setTitle(flowTitle);
                                service.setId(o.optInt("sid"));
                                service.setName(o.optString("name"));
                                service.setDescription(o.optString("desc"));
                                service.setValue(o.optInt("value"));
                                // The "flow" amount is read as a long; a missing value gives 0.
                                service.setFlow(o.optLong("flow"));
                                service.setIconString(o.optString("icon"));

                                // The "special" block is optional; without it the flag fields keep
                                // whatever defaults Service gives them.
                                JSONObject flag = o.optJSONObject("special");
                                if (flag != null) {
                                    service.setFlagIconString(flag.optString("icon"));
                                    service.setFlagColor(flag.optInt("color"));
                                    service.setFlagName(flag.optString("name"));
                                }

                                serviceList.add(service);
                            }

                            // monthly service
                            JSONObject monthlyObject = json.optJSONObject("monthly");
                            String monthlyTitle = monthlyObject == null ? "" : monthlyObject.optString("title");
                            JSONArray monthlyArray = monthlyObject == null ? null : monthlyObject.optJSONArray("list");
                            for (int i=0; monthlyArray != null && i<monthlyArray.length(); i++) {
                                JSONObject o;
                                try {
                                    o = monthlyArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    continue;
                                }

                                if (o == null) {
                                    continue;
                                }

                                Service service = new Service();
                                service.setType(Service.ServiceType.MONTHLY);
                                service.setTitle(monthlyTitle);
                                service.setId(o.optInt("sid"));
                                service.setName(o.optString("name"));
                                service.setDescription(o.optString("desc"));
                                service.setValue(o.optInt("value"));
                                service.setFlow(o.optLong("flow"));
                                service.setIconString(o.optString("icon"));

                                JSONObject flag = o.optJSONObject("special");
                                if (flag != null) {
                                    service.setFlagIconString(flag.optString("icon"));
                                    service.setFlagColor(flag.optInt("color"));
                                    service.setFlagName(flag.optString("name"));
                                }

                                serviceList.add(service);
                            }

                            DialogInfo dialogInfo = Parser.parseDialog(json);

                            // The callback gets the combined list, the server's error text, and
                            // the title, remark and save texts read above.
                            callback.onServiceListLoaded(serviceList, errMsg, title, remark, saveDesc, dialogInfo);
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
    public void loadPaymentInfo(int channelId, int serviceId, final LoadPaymentInfoCallback callback) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                    reqJson.put("cid", channelId);
                    reqJson.put("sid", serviceId);
                } catch (JSONException e) {
                    callback.onFailed(-10, "", null);
                    return;
                }

                mHttpClient.postJson("buy.htm", reqJson, new HttpCallback.JsonCallback() {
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
                        int status = json.optInt("status", -10);
                        String errMsg = json.optString("error");
                        if (status == 0) {
                            // success
                            long flow = json.optLong("flow");
                            String endDate = json.optString("edate");
                            long dateFlow = json.optLong("dateflow");
                            int nb = json.optInt("nb");
                            long increasedFlow = json.optLong("increased");
                            String billId = json.optString("billid");
                            String callbackString = json.optString("callback");
                            String appId = json.optString("appid");

                            DialogInfo dialogInfo = Parser.parseDialog(json);

                            // The argument order differs from the read order: the dialog comes
                            // before appId, which is last.
                            callback.onPaymentInfoLoaded(errMsg, flow, endDate, dateFlow, nb, increasedFlow, billId, callbackString, dialogInfo, appId);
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

    /**
     * Refreshing and caching are not handled by the remote source. IllegalAccessError is an Error,
     * not an Exception, so a catch (Exception) block at the call site will not catch it.
     */
    @Override
    public void refreshChannel() {
        throw new IllegalAccessError();
    }

    @Override
    public void refreshService() {
        throw new IllegalAccessError();
    }

    @Override
    public void cacheChannel(JSONObject originJson) {
        throw new IllegalAccessError();
    }

    @Override
    public void cacheService(JSONObject originJson) {
        throw new IllegalAccessError();
    }

    @Override
    public void LoadPayResultConfirmMsg(@NonNull final String orderNum, final @NonNull LoadPayResultConfirmCallback payResultConfirmCallback) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                    reqJson.put("billid", orderNum);
                } catch (JSONException e) {
                    payResultConfirmCallback.onPayResultFailed(-10, "", null);
                    return;
                }

                mHttpClient.postJson("confirm_pay.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onResponse(JSONObject json) {
                        int status = json.optInt("status", -10);
                        String msg = json.optString("error");
                        // The dialog is parsed before the status check but is passed on only in
                        // the success branch.
                        DialogInfo resultMsgDialogInfo = Parser.parseDialog(json);
                        if (status == 0) {
                            payResultConfirmCallback.onPayResultSuccess(resultMsgDialogInfo);
                        } else {
                            // A non-zero status reaches the caller with the server message and the
                            // whole reply.
                            payResultConfirmCallback.onPayResultFailed(status, msg, json);
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        String msg = null;
                        if (e != null) {
                            msg = e.getMessage();
                        }

                        payResultConfirmCallback.onPayResultFailed(code, msg, null);
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject originJson) {
                payResultConfirmCallback.onPayResultFailed(statusCode, errMsg, originJson);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    @Override
    public void payCreditCard(@NonNull final String billed, @NonNull final String token, final @NonNull LoadPayCreditCardCallback callback) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                    reqJson.put("billid", billed);
                    reqJson.put("source", token);
                } catch (JSONException e) {
                    callback.onPayResultFailed(-10, "", null);
                    return;
                }

                mHttpClient.postJson("stripe-buy.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onResponse(JSONObject json) {
                        int status = json.optInt("status", -10);
                        String msg = json.optString("error");
                        if (status == 0) {
                            callback.onPayResultSuccess();
                        } else {
                            callback.onPayResultFailed(status, msg, json);
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        String msg = null;
                        if (e != null) {
                            msg = e.getMessage();
                        }
                        callback.onPayResultFailed(code, msg, null);
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject originJson) {
                callback.onPayResultFailed(statusCode, errMsg, originJson);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }
}
