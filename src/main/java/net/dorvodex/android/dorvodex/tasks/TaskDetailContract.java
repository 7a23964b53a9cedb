package net.dorvodex.android.dorvodex.tasks;

import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.tasks.domain.model.TaskDetailList;

public interface TaskDetailContract {
    interface View extends BaseView<Presenter> {
        void showTaskTopDesc(@NonNull String titleDesc);

        /**
         * hide true shows the "no task" panel instead of the list.
         */
        void showNoTaskIcon(boolean hide);

        void showRefreshShow(boolean refreshState);

        void showTaskList(@NonNull TaskDetailList taskList);

        void showShowDialog(@NonNull String result);

        void onError(String result);

        /**
         * The reward for a watched ad could not be claimed; the view offers a retry.
         */
        void receiveAdRewardFail();

        void showRidNotMatch();

        void showRewardSuccess(@NonNull String msg);

        void showTaskDialog(@NonNull DialogInfo info);
    }

    interface Presenter extends BasePresenter {
        void getTaskList(boolean forceRefresh);

        /**
         * adReward is true when the reward is for a watched video ad.
         */
        void getReward(int taskId, boolean adReward);

        void signTask(int taskId);

        void getNotifyBack(@NonNull String from);
    }
}
