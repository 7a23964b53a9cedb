/*
 * Loads the task list from the repository, optionally after a refresh, and turns each raw Task
 * into a TaskDetail inside one TaskDetailList for the caller. When refresh is requested,
 * refreshTaskList is called before loadTaskList. The load runs in both cases. On success the
 * list-wide fields and the detail list are filled and sent through onSuccess with any dialog info.
 * On failure only the code and message are forwarded.
 */
package net.dorvodex.android.dorvodex.tasks.domain.uescase;

import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.Task;
import net.dorvodex.android.dorvodex.data.source.TaskDataSource;
import net.dorvodex.android.dorvodex.data.source.TaskRepository;
import net.dorvodex.android.dorvodex.tasks.domain.model.TaskDetail;
import net.dorvodex.android.dorvodex.tasks.domain.model.TaskDetailList;

import org.json.JSONObject;

public class GetTasks extends UseCase<GetTasks.RequestValues, GetTasks.ResponseValue> {
    private TaskRepository mRepository;
    public GetTasks(TaskRepository repository){
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // Refresh is only an extra step here; the load below is started whether or not refresh is
        // true.
        if(requestValues.isRefresh()){
            mRepository.refreshTaskList();
        }

        mRepository.loadTaskList(new TaskDataSource.LoadTaskListCallback(){
            @Override
            public void onTaskListLoaded(List<Task> taskList, boolean hasNew, String tip, JSONObject exT,
                                         @Nullable DialogInfo dialogInfo) {
                // Tip is set once. With an empty taskList it is the only field set, so active and
                // disable stay 0, share stays null and isNew stays false.
                TaskDetailList taskDataModel = new TaskDetailList();
                taskDataModel.setTip(tip);
                List<TaskDetail> taskDetailList = new ArrayList<>();
                // taskList must be non-null, because calling iterator on null throws.
                for (Iterator<Task> iterator = taskList.iterator(); iterator.hasNext(); ) {
                    Task rawTask = iterator.next();
                    // These list-wide values are rewritten on every pass, so the last task's
                    // colors and share text win. hasNew is the same on every pass.
                    taskDataModel.setActive(rawTask.getActiveColor());
                    taskDataModel.setDisable(rawTask.getDisableColor());
                    taskDataModel.setIsNew(hasNew);
                    taskDataModel.setShare(rawTask.getShareText());

                    TaskDetail taskDetail = new TaskDetail();
                    taskDetail.setTaskId(rawTask.getTaskId());
                    taskDetail.setIcon(rawTask.getIconString());
                    taskDetail.setTitle(rawTask.getTitle());
                    taskDetail.setColor(rawTask.getIconColor());
                    // Turn literal "\n" sequences into real line breaks
                    if(rawTask.getDescription().contains("\\n")){
                        taskDetail.setDescription(rawTask.getDescription().replace("\\n","\n"));
                    }
                    else {
                        taskDetail.setDescription(rawTask.getDescription());
                    }
                    taskDetail.setFreeze(rawTask.getFreeze());
                    taskDetail.setSubTitle(rawTask.getSubTitle());
                    taskDetail.setLeftUrl(rawTask.getLeftUrl());
                    taskDetail.setLeftCaption(rawTask.getLeftCaption());
                    taskDetail.setCompleted(rawTask.isCompleted());
                    taskDetail.setRightCaption(rawTask.getRightCaption());
                    taskDetail.setRightUrl(rawTask.getRightUrl());
                    // The start time is the moment of conversion on this device rather than a
                    // value from the task, so all details in one load get nearly the same
                    // timestamp.
                    taskDetail.setStartTime(System.currentTimeMillis());
                    taskDetail.setConducted(rawTask.isBegan());

                    taskDetailList.add(taskDetail);
                }
                taskDataModel.setTaskList(taskDetailList);
                ResponseValue responseValue = new ResponseValue(taskDataModel,dialogInfo);
                // ResponseValue requires a non-null model, and the one built above always
                // satisfies that.
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onLoadFailed(int errCode, String errMsg, String tip, @Nullable JSONObject exnTy,
                                     @Nullable List<Task> tasks) {
                // Only errCode and errMsg reach the caller; the tip, extra JSON and any tasks
                // passed here are dropped.
                getUseCaseCallBack().onError(errCode,errMsg);
            }
        });
    }


    /**
     * Wraps the built TaskDetailList, which must be non-null, together with the optional dialog
     * info from the load.
     */
    public static final class ResponseValue implements UseCase.ResponseValue{
        private TaskDetailList mTaskDetailList;
        private DialogInfo mDialogInfo;

        public ResponseValue(TaskDetailList taskList, DialogInfo dialogInfo){
            mTaskDetailList = Preconditions.checkNotNull(taskList, "task list is null");
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }

        public TaskDetailList getTaskDetailList() {
            return mTaskDetailList;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues{
        /**
         * When true, executeUseCase calls refreshTaskList before loading.
         */
        private boolean refresh;

        public RequestValues(boolean refresh){
            this.refresh = refresh;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }
}
