/*
 * Loads the task list and claims task rewards over HTTP, each time after reading the stored
 * account to get its gid and rid. loadTaskList posts to task.htm and builds Task objects from the
 * reply's list array. It then reads the locally cached tasks so that their began and completed
 * flags carry over to matching fetched tasks before the callback fires. getReward posts a task id
 * to reward.htm and passes the reward fields and the parsed dialog back. The methods that change
 * task state or the cache throw unconditionally here.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Task;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.TaskDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.TaskLocalDataSource;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskRemoteDataSource implements TaskDataSource {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile TaskRemoteDataSource INSTANCE;
    private HttpClient mHttpClient;
    private AccountLocalDataSource mAccountLocalDataSource;
    /**
     * Read only after a successful fetch, to merge cached task state into the new list.
     */
    private TaskLocalDataSource mTaskLocalDataSource;

    private TaskRemoteDataSource(@NonNull Context context) {
        // Rejects a null context before any dependency is built.
        Preconditions.checkNotNull(context);
        mHttpClient = HttpClient.getInstance(context);
        mAccountLocalDataSource = AccountLocalDataSource.getInstance(context);
        mTaskLocalDataSource = TaskLocalDataSource.getInstance(context);
    }

    /**
     * The context matters only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static TaskRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TaskRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadTaskList(@NonNull final LoadTaskListCallback callback) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {

            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo ignore) {
                loadTaskListWithGidRid(account.getGearId(), account.getRegId(), callback);
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                // The account step's status code is replaced by -40, while its message and JSON
                // are passed through.
                callback.onLoadFailed(-40, errMsg, "", json, null);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    @Override
    public void getReward(final int taskId,final GetRewardCallback callback) {
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {

            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                final JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                    // tid names the task whose reward is being claimed.
                    reqJson.put("tid", taskId);
                } catch (JSONException e) {
                    callback.onRewardFailed(-10, "", null);
                    return;
                }
                mHttpClient.postJson("reward.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onFailure(int errorCode, Exception e) {
                        String err = null;
                        if (e != null) {
                            err = e.getMessage();
                        }
                        callback.onRewardFailed(errorCode, err, null);
                    }

                    @Override
                    public void onResponse(JSONObject json) {
                        // A missing status reads as -10 and is treated as a failure.
                        final int status = json.optInt("status", -10);
                        final String msg = json.optString("error");
                        if (status == 0) {
                            int rewardType = json.optInt("type");
                            long rewardValue = json.optLong("value");
                            long totalFlow = json.optLong("flow");
                            int gearFull = json.optInt("nb");
                            // The dialog is parsed from the same top-level reply as the reward
                            // fields, and the error text is passed as the message even on success.
                            DialogInfo dialogInfo = Parser.parseDialog(json);
                            callback.onRewardSucceed(rewardType,rewardValue,totalFlow,gearFull,msg,dialogInfo);
                        } else {
                            callback.onRewardFailed(status, msg, json);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                // Unlike loadTaskList, which substitutes -40, this keeps the account failure's
                // original code.
                callback.onRewardFailed(statusCode, errMsg, json);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    @Override
    public void taskBegin(int taskId) {
        throw new IllegalAccessError();
    }

    @Override
    public void taskCompleted(int taskId) {
        throw new IllegalAccessError();
    }

    @Override
    public void cacheTaskList(JSONObject json) {
        throw new IllegalAccessError();
    }

    @Override
    public void refreshTaskList() {
        throw new IllegalAccessError();
    }

    private void loadTaskListWithGidRid(final String gid, final String rid,
                                        @NonNull final LoadTaskListCallback callback) {
        final JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("gid", gid);
            reqJson.put("rid", rid);
        } catch (JSONException e) {
            // -10 marks a failure before any request is sent; the last two arguments are null
            // because there is no reply and no list.
            callback.onLoadFailed(-10, "", "", null, null);
            return;
        }
        mHttpClient.postJson("task.htm", reqJson, new HttpCallback.JsonCallback() {
            @Override
            public void onFailure(int errorCode, Exception e) {
                String err = null;
                if (e != null) {
                    err = e.getMessage();
                }
                // Transport failures carry no reply JSON and no list.
                callback.onLoadFailed(errorCode, err, "", null, null);
            }

            @Override
            public void onResponse(JSONObject json) {
                final int status = json.optInt("status", -10);
                final String msg = json.optString("error");
                if (status == 0) {
                    // A status-0 reply without a list key is still reported as a -10 failure, with
                    // the reply attached.
                    if (!json.has("list")) {
                        callback.onLoadFailed(-10, "", "", json, null);
                    } else {
                        final List<Task> taskList = new ArrayList<>();
                        // new is true only when its value is exactly 1.
                        final boolean isNew = json.optInt("new") == 1 ? true : false;
                        final String tips = json.optString("tip");
                        final JSONArray array = json.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj;
                            // Entries that are not JSON objects throw here and are skipped, so the
                            // built list can be shorter than the array.
                            try {
                                obj = array.getJSONObject(i);
                                if (obj == null) {
                                    continue;
                                }
                            } catch (JSONException e) {
                                continue;
                            }
                            Task task = new Task();
                            task.setTaskId(obj.optInt("tid"));
                            task.setIconString(obj.optString("icon"));
                            task.setIconColor(obj.optInt("color"));
                            task.setTitle(obj.optString("title"));
                            task.setSubTitle(obj.optString("short"));
                            task.setDescription(obj.optString("desc"));
                            task.setFreeze(obj.optInt("freeze"));
                            // share, active and disable are read from the top-level reply rather
                            // than the entry, so every task gets the same three values.
                            task.setShareText(json.optString("share"));
                            task.setActiveColor(json.optInt("active"));
                            task.setDisableColor(json.optInt("disable"));
                            JSONObject leftObj = obj.optJSONObject("lbutton");
                            // A missing button object is replaced by an empty one, so its caption
                            // and url read as empty strings.
                            if (leftObj == null) leftObj = new JSONObject();
                            task.setLeftCaption(leftObj.optString("caption"));
                            task.setLeftUrl(leftObj.optString("url"));
                            JSONObject rightObj = obj.optJSONObject("rbutton");
                            if (rightObj == null) rightObj = new JSONObject();
                            task.setRightCaption(rightObj.optString("caption"));
                            task.setRightUrl(rightObj.optString("url"));
                            taskList.add(task);
                        }
                        // Parsed once here, so that both branches of the cache callback hand the
                        // caller the same dialog.
                        final DialogInfo dialogInfo = Parser.parseDialog(json);
                        // merge the began/completed state of locally known tasks into the fetched list
                        mTaskLocalDataSource.loadTaskList(new LoadTaskListCallback() {

                            @Override
                            public void onTaskListLoaded(List<Task> caches, boolean ignore, String ignore2,
                                                         JSONObject ignore3, @Nullable DialogInfo ignore4) {
                                // Indexes cached tasks by id; if two cached tasks share an id, the
                                // later one wins.
                                SparseArray<Task> map = new SparseArray<>();
                                for (Task t : caches) {
                                    map.put(t.getTaskId(), t);
                                }
                                List<Task> newTaskList = new ArrayList<>();
                                // Every fetched task is kept, with the began/completed state of a
                                // cached task of the same id. Cached tasks missing from the
                                // response are dropped.
                                for (Task t : taskList) {
                                    // For example, with fetched ids 3 and 7 and a cache holding 7
                                    // and 9, task 3 keeps its fresh state, task 7 takes the cached
                                    // flags, and 9 never appears.
                                    Task oldTask = map.get(t.getTaskId());
                                    if (oldTask != null) {
                                        t.setBegan(oldTask.isBegan());
                                        t.setCompleted(oldTask.isCompleted());
                                    }
                                    newTaskList.add(t);
                                }
                                // The order follows the server's list, not the cache.
                                callback.onTaskListLoaded(newTaskList, isNew, tips, json, dialogInfo);
                            }

                            // A cache failure does not fail the load: the fetched tasks are
                            // returned as built, with no merged flags.
                            @Override
                            public void onLoadFailed(int ignore, String ignore2, String ignore3,
                                                     @Nullable JSONObject ignore4, @Nullable List<Task> ignore5) {
                                // local task list failed to load, just show current result
                                callback.onTaskListLoaded(taskList, isNew, tips, json, dialogInfo);
                            }
                        });
                    }
                } else {
                    // A nonzero status passes the server's code, error text and reply through.
                    callback.onLoadFailed(status, msg, "", json, null);
                }
            }
        });
    }
}
