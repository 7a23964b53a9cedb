/*
 * Serves the task list through a three-level lookup: an in-memory cache holding the list, the
 * new-task flag and the tip, then the local source, then the remote source. A dirty flag, set by
 * refreshTaskList, taskBegin, taskCompleted and a successful reward, sends the next load straight
 * to the remote source. Each successful remote load refreshes the cache and passes the raw JSON to
 * the local source's cacheTaskList, so later local loads can see it. Rewards are claimed remotely,
 * and on success the task is marked completed locally before the caller is told.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Task;
import net.dorvodex.android.dorvodex.data.source.local.TaskLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.TaskRemoteDataSource;

import org.json.JSONObject;

/**
 * Concrete implementation to load task list from the data sources into a cache.
 * They simply know how to get the task list and manage the task state.
 * Concrete to the task data sources, a network data source and a local data source.
 */
public class TaskRepository implements TaskDataSource {

    /**
     * The three cache fields are always replaced together by refreshTaskCache; mCacheTaskList is
     * null until the first successful load.
     */
    private List<Task> mCacheTaskList;
    private boolean mCacheHasNew;
    private String mCacheTips;

    private boolean mCacheTaskListIsDirty = false;

    private static volatile TaskRepository INSTANCE = null;

    private TaskDataSource mTaskRemoteDataSource;
    private TaskDataSource mTaskLocalDataSource;

    // Prevent direct instantiation.
    private TaskRepository(@NonNull TaskRemoteDataSource taskRemoteTaskDataSource,
                           @NonNull TaskLocalDataSource taskLocalTaskDataSource) {
        // checkNotNull fails fast with a NullPointerException if either source is null.
        mTaskRemoteDataSource = Preconditions.checkNotNull(taskRemoteTaskDataSource);
        mTaskLocalDataSource = Preconditions.checkNotNull(taskLocalTaskDataSource);
    }

    public static TaskRepository getInstance(TaskRemoteDataSource taskRemoteDataSource,
                                             TaskLocalDataSource taskLocalDataSource) {
        if (INSTANCE == null) {
            synchronized (TaskRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskRepository(taskRemoteDataSource, taskLocalDataSource);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Gets task list from cache, local data source or
     * remote data source, whichever is
     * available first.
     */
    @Override
    public void loadTaskList(final @NonNull LoadTaskListCallback callback) {
        Preconditions.checkNotNull(callback);

        // Respond immediately with cache if available and not dirty
        if (mCacheTaskList != null && !mCacheTaskListIsDirty) {
            // Cache hits pass null for both the JSON and the dialog, so a reward dialog is
            // delivered only by a load that went to the remote source.
            callback.onTaskListLoaded(mCacheTaskList, mCacheHasNew, mCacheTips, null, null);
            return;
        }

        if (mCacheTaskListIsDirty) {
            // If the cache is dirty we need to fetch new data from the network.
            getTaskListFromRemoteDataSource(callback);
        } else {
            // Query the local storage if available. If not, query the network.
            mTaskLocalDataSource.loadTaskList(new LoadTaskListCallback() {
                @Override
                public void onTaskListLoaded(List<Task> taskList, boolean hasNewTask, String tip, JSONObject json, @Nullable DialogInfo rewardDialogMa) {
                    refreshTaskCache(taskList, hasNewTask, tip);
                    // The caller gets the cached fields just written, not the local JSON or
                    // dialog, and nothing is written back to the local source.
                    callback.onTaskListLoaded(mCacheTaskList, mCacheHasNew, mCacheTips, null, null);
                }

                @Override
                public void onLoadFailed(int statusCode, String msg, String tip, @Nullable JSONObject json, @Nullable List<Task> taskList) {
                    // -41 and -10 go straight to the remote source. -42 tries the remote source and
                    // falls back to the local list delivered with the failure.
                    if (statusCode == -41) {
                        getTaskListFromRemoteDataSource(callback);
                    } else if (statusCode == -42) {
                        // Load from remote, keeping the local list as a fallback
                        getTaskListFromRemoteDataSource(new LoadTaskListCallback() {
                            @Override
                            public void onTaskListLoaded(List<Task> taskList, boolean hasNewTask, String tip, JSONObject json, @Nullable DialogInfo rewardDialogMa) {
                                refreshTaskCache(taskList, hasNewTask, tip);
                                refreshTaskLocalDataSource(json);
                                callback.onTaskListLoaded(mCacheTaskList, mCacheHasNew, mCacheTips, null, rewardDialogMa);
                            }

                            @Override
                            public void onLoadFailed(int statusCode, String msg, String ignoreTip, @Nullable JSONObject json, @Nullable List<Task> ignoreTaskList) {
                                // If the remote fetch also fails, the caller gets a success built
                                // from the outer failure's local list and tip, the current cached
                                // hasNew flag and the remote failure's JSON; the cache is left as
                                // it was.
                                callback.onTaskListLoaded(taskList, mCacheHasNew, tip, json, null);
                            }
                        });
                    } else {
                        getTaskListFromRemoteDataSource(callback);
                    }
                }
            });
        }
    }

    @Override
    public void getReward(int taskId, final GetRewardCallback callback) {
        mTaskRemoteDataSource.getReward(taskId, new GetRewardCallback() {
            @Override
            public void onRewardSucceed(int type, long number, long flow, int score, String msg, @Nullable DialogInfo rewardDialogMa) {//update local task state
                // Local completion and the dirty flag are set before the caller's callback runs,
                // so a reload started from that callback fetches from the network.
                mTaskLocalDataSource.taskCompleted(taskId);
                refreshTaskList();
                callback.onRewardSucceed(type, number, flow, score, msg, rewardDialogMa);
            }

            @Override
            public void onRewardFailed(int statusCode, String msg, @Nullable JSONObject json) {
                callback.onRewardFailed(statusCode, msg, json);
            }
        });
    }

    @Override
    public void taskBegin(int taskId) {
        mTaskLocalDataSource.taskBegin(taskId);
        // Marking the cache dirty after the local write makes the next loadTaskList skip both the
        // cache and local storage and reload remotely.
        mCacheTaskListIsDirty = true;
    }

    @Override
    public void taskCompleted(int taskId) {
        mTaskLocalDataSource.taskCompleted(taskId);
        // Same dirty-flag rule as taskBegin.
        mCacheTaskListIsDirty = true;
    }

    @Override
    public void cacheTaskList(JSONObject json) {
    }


    @Override
    public void refreshTaskList() {
        mCacheTaskListIsDirty = true;
    }

    private void refreshTaskCache(List<Task> taskList, boolean hasNewTask, String tip) {
        mCacheHasNew = hasNewTask;
        mCacheTips = tip;
        mCacheTaskList = taskList;
        mCacheTaskListIsDirty = false;
    }

    /**
     * The remote path every branch uses: on success it updates the cache, stores the raw JSON
     * locally, then notifies with the cached values and the remote dialog. On failure it passes
     * everything through unchanged, including any partial list.
     */
    private void getTaskListFromRemoteDataSource(@NonNull final LoadTaskListCallback callback) {
        mTaskRemoteDataSource.loadTaskList(new LoadTaskListCallback() {
            @Override
            public void onTaskListLoaded(List<Task> taskList, boolean hasNewTask, String tip, JSONObject json, @Nullable DialogInfo gotDialogInfo) {
                refreshTaskCache(taskList, hasNewTask, tip);
                refreshTaskLocalDataSource(json);
                callback.onTaskListLoaded(mCacheTaskList, mCacheHasNew, mCacheTips, null, gotDialogInfo);
            }

            @Override
            public void onLoadFailed(int statusCode, String msg, String tip, @Nullable JSONObject json, @Nullable List<Task> taskList) {
                callback.onLoadFailed(statusCode, msg, tip, json, taskList);
            }

        });
    }

    /**
     * The local source stores the remote JSON, not the parsed list.
     */
    private void refreshTaskLocalDataSource(JSONObject json) {
        mTaskLocalDataSource.cacheTaskList(json);
    }

}
