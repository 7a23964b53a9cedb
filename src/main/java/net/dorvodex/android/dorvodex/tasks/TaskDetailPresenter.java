/*
 * Drives the task detail screen. Each public call packs its arguments into a request, runs one of
 * four use cases through the shared UseCaseHandler, and turns the callback into calls on the view.
 * Loading the task list and claiming a reward show the refresh indicator before the request and
 * hide it in every callback branch. Signing a task and the notify-back call never touch the
 * indicator. The view receives this presenter from the constructor, so it can call these methods
 * only after construction.
 */
package net.dorvodex.android.dorvodex.tasks;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.tasks.domain.model.TaskDetail;
import net.dorvodex.android.dorvodex.tasks.domain.model.TaskDetailList;
import net.dorvodex.android.dorvodex.tasks.domain.uescase.GetRewardTask;
import net.dorvodex.android.dorvodex.tasks.domain.uescase.GetTasks;
import net.dorvodex.android.dorvodex.tasks.domain.uescase.SignTask;
import net.dorvodex.android.dorvodex.tasks.domain.uescase.TaskNotifyBack;

 class TaskDetailPresenter implements TaskDetailContract.Presenter {
  private UseCaseHandler mUseCaseHandler;
  private TaskDetailContract.View mContractView;
  private GetRewardTask mGetRewardTask;
  private GetTasks mGetTasks;
  private SignTask mSignTask;
  private TaskNotifyBack mNotifyBack;


  /**
   * All six arguments are required; the first null found stops construction with a
   * NullPointerException carrying the given message.
   */
  TaskDetailPresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull TaskDetailContract
          .View contractView, @NonNull GetRewardTask getRewardTask, @NonNull GetTasks getTasks,
                             @NonNull SignTask signTask, @NonNull TaskNotifyBack notifyBack) {
    mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "useCaseHandler is null");
    mContractView = Preconditions.checkNotNull(contractView, "contractView is nulll");
    mGetRewardTask = Preconditions.checkNotNull(getRewardTask, "getRewardTask is nulll");
    mGetTasks = Preconditions.checkNotNull(getTasks, "getTasks is nulll");
    mSignTask = Preconditions.checkNotNull(signTask, "signTask is null");
    mNotifyBack = Preconditions.checkNotNull(notifyBack, "TaskNotifyBack is null");
    // Registering with the view is the last step, so the view never receives a presenter whose
    // fields are still unset.
    mContractView.setPresenter(this);
  }


  @Override
  public void start() {

  }

  @Override
  public void getTaskList(boolean forceRefresh) {
    mContractView.showRefreshShow(true);
    // forceRefresh is passed through in the request unchanged; whether it bypasses anything is
    // decided inside GetTasks.
    mUseCaseHandler.execute(mGetTasks, new GetTasks.RequestValues(forceRefresh), new UseCase
            .UseCaseCallBack<GetTasks.ResponseValue>() {
      @Override
      public void onSuccess(GetTasks.ResponseValue response) {
        mContractView.showRefreshShow(false);
        TaskDetailList taskDetailList = response.getTaskDetailList();

        List<TaskDetail> taskItemList = taskDetailList.getTaskList();
        // An empty list shows the no-task icon and makes no showTaskList call, so the previously
        // shown list is left as it was. For example, zero tasks gives showNoTaskIcon(true) and no
        // list update, but the tip below is still shown.
        if (taskItemList.size() <= 0) {
          mContractView.showNoTaskIcon(true);
        } else {
          mContractView.showNoTaskIcon(false);
          mContractView.showTaskList(taskDetailList);
        }

        mContractView.showTaskTopDesc(taskDetailList.getTip());

        // A dialog is optional in each response and is shown only when the response carries one.
        DialogInfo dialogInfo = response.getDialogInfo();
        if (dialogInfo != null) {
          mContractView.showTaskDialog(dialogInfo);
        }
      }

      @Override
      public void onError(int stateCode, String errorMsg) {
        mContractView.showRefreshShow(false);
        mContractView.onError(errorMsg);
      }

      @Override
      public void onRidNotMatch() {
        mContractView.showRefreshShow(false);
        mContractView.showRidNotMatch();
      }
    });
  }

  @Override
  public void getReward(int taskId, final boolean adReward) {
    mContractView.showRefreshShow(true);
    mUseCaseHandler.execute(mGetRewardTask, new GetRewardTask.RequestValue(taskId), new UseCase
            .UseCaseCallBack<GetRewardTask.ResponseValue>() {
      @Override
      public void onSuccess(GetRewardTask.ResponseValue response) {
        mContractView.showRefreshShow(false);
        mContractView.showShowDialog(response.getRewardMsg());
        mContractView.showRewardSuccess(response.getSuccessMsg());

        DialogInfo dialogInfo = response.getDialogInfo();
        if (dialogInfo != null) {
          mContractView.showTaskDialog(dialogInfo);
        }
      }

      @Override
      public void onError(int stateCode, String errorMsg) {
        mContractView.showRefreshShow(false);
        // With adReward false, the same -20 or -21 code falls through to the generic error
        // message.
        if (adReward && ((stateCode == -20) || (stateCode == -21))) {
          //服务器fail code 为-20,-21,客户端提示广告领取失败
          mContractView.receiveAdRewardFail();
        } else {
          mContractView.onError(errorMsg);

        }
      }

      @Override
      public void onRidNotMatch() {
        mContractView.showRefreshShow(false);
        mContractView.showRidNotMatch();
      }
    });
  }

  @Override
  public void signTask(final int taskId) {
    // A successful sign changes nothing on screen; only failures and rid mismatches reach the
    // view.
    mUseCaseHandler.execute(mSignTask, new SignTask.RequestValues(taskId), new UseCase
            .UseCaseCallBack<SignTask.ResponseValue>() {
      @Override
      public void onSuccess(SignTask.ResponseValue response) {

      }

      @Override
      public void onError(int stateCode, String errorMsg) {
        mContractView.onError(errorMsg);
      }

      @Override
      public void onRidNotMatch() {
        mContractView.showRidNotMatch();
      }
    });
  }

  @Override
  public void getNotifyBack(@NonNull String from) {
    TaskNotifyBack.RequestValue value = new TaskNotifyBack.RequestValue(from);
    // from is forwarded unchanged in the request.
    mUseCaseHandler.execute(mNotifyBack,value,new 
    UseCase.UseCaseCallBack<TaskNotifyBack.ResponseValue>() {
      @Override
      public void onSuccess(TaskNotifyBack.ResponseValue response) {
        DialogInfo dialogInfo = response.getDialogInfo();
        if (dialogInfo != null) {
          mContractView.showTaskDialog(dialogInfo);
        }
      }

      @Override
      public void onError(int stateCode, String errorMsg) {
        mContractView.onError(errorMsg);
      }

      @Override
      public void onRidNotMatch() {

      }
    });
  }



}
