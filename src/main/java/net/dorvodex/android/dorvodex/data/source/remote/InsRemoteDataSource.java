/*
 * Fetches the ins list from the server for the stored account and hands it, grouped by type, to a
 * LoadInsListCallback. The account is read first through AccountLocalDataSource; its ids and the
 * caller's from value are then posted as JSON to ins.htm. The reply is split into per-type lists
 * plus one list of every item, and each failure path ends in onInsListLoadFailed with its own
 * code. The singleton keeps no per-request state, so concurrent loads share nothing but the two
 * helpers.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.InsDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsRemoteDataSource implements InsDataSource {
    @Nullable
    private static volatile InsRemoteDataSource INSTANCE;

    private HttpClient mHttpClient;
    private AccountLocalDataSource mAccountLocalDataSource;

    private InsRemoteDataSource(@NonNull Context context) {
        mHttpClient = HttpClient.getInstance(context);
        mAccountLocalDataSource = AccountLocalDataSource.getInstance(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static InsRemoteDataSource getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (InsRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InsRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadInsList(@NonNull final LoadInsListCallback callback, final int from) {
        // The request needs the account's ids, so nothing is sent until the local account load
        // answers.
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                String gid = account.getGearId();
                String rid = account.getRegId();

                final JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", gid);
                    reqJson.put("rid", rid);
                    reqJson.put("from", from);
                    reqJson.put("ctime", Constant.INS_REQUEST_INS_API_TIME);
                } catch (JSONException e) {
                    // A JSON build failure is reported as -10 with an empty message and no reply
                    // body, before any request is sent.
                    callback.onInsListLoadFailed(-10, "", null);
                    return;
                }

                mHttpClient.postJson("ins.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onResponse(JSONObject resJson) {
                        // A reply with no status field reads as -10, the same code used for a
                        // request-building failure, and is reported as a failure.
                        int status = resJson.optInt("status", -10);
                        String error = resJson.optString("error");

                        if (status == 0) {  // successfully obtained ins list from the server
                            ArrayList<InsItem> listMM = new ArrayList<>();
                            ArrayList<InsItem> listXQ = new ArrayList<>();
                            ArrayList<InsItem> listWH = new ArrayList<>();
                            ArrayList<InsItem> listAll = new ArrayList<>();

                            // A missing or non-array list is treated as empty, so a status 0 reply
                            // without items still succeeds with four empty lists.
                            JSONArray jsonArray = resJson.optJSONArray("list");
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }

                            DorvodexLogger.debugNoSave("ins length == " + jsonArray.length());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                int type = jsonObject.optInt("type");
                                int fans_num = jsonObject.optInt("fans_num");
                                String account = jsonObject.optString("account");
                                String introduction = jsonObject.optString("introduction");
                                String imgurl = jsonObject.optString("imgurl");
                                String url = jsonObject.optString("url");
                                // Only an important value of exactly 1 marks the item; 0, a
                                // missing value or any other number leaves it unmarked.
                                boolean isImportant = jsonObject.optInt("important") == 1;

                                InsItem insItem = new InsItem(account, introduction, fans_num, url, imgurl);
                                insItem.setImportant(isImportant);

                                // Every item goes into listAll before sorting, whatever its type.
                                listAll.add(insItem);

                                if (isImportant) {
                                    DorvodexLogger.debugNoSave("****  " + introduction +
                                            ", type == " + type);
                                }

                                // Each known type also puts the item into one group list, for
                                // example type 2 goes to listXQ as well as listAll; a missing type
                                // reads as 0 and lands in listMM, while any other value stays only
                                // in listAll with its type not set here.
                                switch (type) {
                                    case 0: // MM
                                        insItem.setType(0);
                                        listMM.add(insItem);
                                        break;
                                    case 1: // WH
                                        insItem.setType(1);
                                        listWH.add(insItem);
                                        break;
                                    case 2: // XQ
                                        insItem.setType(2);
                                        listXQ.add(insItem);
                                        break;
                                }
                            }

                            // The result is a container InsItem that holds the raw reply text and
                            // the four lists rather than a single entry; every list keeps the
                            // server's order.
                            InsItem ins = new InsItem();
                            ins.setJson(resJson.toString());
                            ins.setInsXQList(listXQ);
                            ins.setInsWHList(listWH);
                            ins.setInsMMList(listMM);
                            ins.setAllList(listAll);

                            callback.onInsListLoadSuccess(ins);
                        } else {
                            // A non-zero status passes the server's own code, error text and full
                            // reply to the caller.
                            callback.onInsListLoadFailed(status, error, resJson);
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        // Transport failures keep the HTTP layer's code; the message is null when
                        // no exception came with it.
                        String err = null;
                        if (e != null) {
                            err = e.getMessage();
                        }
                        callback.onInsListLoadFailed(code, err, null);
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                // Account load failures are always reported as -40; the account source's own
                // status code is dropped, though its message and JSON are passed on.
                callback.onInsListLoadFailed(-40, errMsg, json);
            }

            @Override
            public void onRidNotMatch(){}
        });
    }

    @Override
    public void refreshInsList() {
        // This source only loads; refreshing here always throws IllegalAccessError.
        throw new IllegalAccessError();
    }

    @Override
    public void updateInsList(@NonNull String insJson, int from) {
        // Updating is likewise not served here and always throws.
        throw new IllegalAccessError();
    }
}
