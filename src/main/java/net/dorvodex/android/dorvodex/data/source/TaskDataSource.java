package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Task;

import org.json.JSONObject;

/**
 * Contract shared by the local and remote task sources and by TaskRepository, which adds an
 * in-memory cache on top of both.
 */
public interface TaskDataSource {
    interface LoadTaskListCallback {
        /**
         * @param taskList       task list that the loading succeeded to get
         * @param hasNewTask     whether the list contains new tasks
         * @param tip            a tip text for the loaded task list
         * @param json           original json of the task list, or null
         * @param rewardDialogMa an optional dialog to show with the loaded task list
         */
        void onTaskListLoaded(List<Task> taskList,
                              boolean hasNewTask,
                              String tip,
                              JSONObject json,
                              @Nullable DialogInfo rewardDialogMa);

        /**
         * call back for load task list failed
         *
         * @param statusCode status code of the failure
         * @param msg        message of load task failed
         * @param tip        a tip text about to load task list failed
         * @param json       json of result of task list failed
         * @param taskList   a task list that may still be available despite the failure
         */
        void onLoadFailed(int statusCode,
                          String msg,
                          String tip,
                          @Nullable JSONObject json,
                          @Nullable List<Task> taskList);
    }

    /**
     * On success the repository marks the task completed locally and marks its cached list stale
     * before this callback runs.
     */
    interface GetRewardCallback {

        void onRewardSucceed(
                int type,
                long number,
                long flow,
                int score,
                String msg,
                @Nullable DialogInfo rewardDialogMa);

        /**
         * call back for get reward failed
         *
         * @param statusCode status code of the failure
         * @param message    message of get reward failed
         * @param json       json of result of get reward failed
         */
        void onRewardFailed(int statusCode, String message, @Nullable JSONObject json);
    }

    void loadTaskList(@NonNull LoadTaskListCallback callback);

    void getReward(int taskId, GetRewardCallback callback);

    /**
     * Only marks the cached list stale; the next loadTaskList goes to the remote source.
     */
    void refreshTaskList();

    void taskBegin(int taskId);

    void taskCompleted(int taskId);

    /**
     * Receives the original JSON of a list loaded successfully from the remote source.
     */
    void cacheTaskList(JSONObject json);
}
