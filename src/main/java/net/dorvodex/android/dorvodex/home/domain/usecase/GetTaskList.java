/*
 * Loads the task list and reports only whether it should be shown; the tasks, version tips, JSON
 * and dialog delivered with it are not passed on.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Task;
import net.dorvodex.android.dorvodex.data.source.TaskDataSource;
import net.dorvodex.android.dorvodex.data.source.TaskRepository;

import org.json.JSONObject;

public class GetTaskList extends UseCase<GetTaskList.RequestValue, GetTaskList.ResponseValue> {

    /**
     * Package-private and set only in the constructor; every execution uses this repository.
     */
    TaskRepository mRepository;

    public GetTaskList(TaskRepository repository) {
        mRepository = repository;
    }


    @Override
    protected void executeUseCase(final RequestValue requestValues) {
        mRepository.loadTaskList(new TaskDataSource.LoadTaskListCallback() {
            @Override
            public void onTaskListLoaded(List<Task> taskList, boolean isShow, String versionTips, JSONObject jsonObject, @Nullable DialogInfo dialogInfo) {
                // The response holds just the isShow flag as received from the repository.
                ResponseValue responseValue = new ResponseValue(isShow);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onLoadFailed(int statusCode, String statusStr, String errMsg, @Nullable JSONObject json, @Nullable List<Task> taskList) {

            }
        });
    }


    /**
     * Carries no data; any instance triggers the same load.
     */
    public static final class RequestValue implements UseCase.RequestValues {

    }

    /**
     * The flag is set once in the constructor and only read back.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
        private boolean isShow;

        public ResponseValue(boolean isShow) {
            this.isShow = isShow;
        }

        public boolean isShow() {
            return isShow;
        }
    }
}
