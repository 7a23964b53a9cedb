package net.dorvodex.android.dorvodex.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.TaskRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.TaskLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.TaskRemoteDataSource;
import net.dorvodex.android.dorvodex.tasks.domain.uescase.GetRewardTask;
import net.dorvodex.android.dorvodex.tasks.domain.uescase.GetTasks;
import net.dorvodex.android.dorvodex.tasks.domain.uescase.SignTask;
import net.dorvodex.android.dorvodex.tasks.domain.uescase.TaskNotifyBack;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

/**
 * Hosts the task list and wires its presenter. New intents (the WeChat share callback, deep links
 * with from/jump) go on to the fragment.
 */
public class TaskDetailActivity extends BaseActivity {

    private TaskDetailFragment mTaskDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_detail_ac);
        initUI();
    }

    private void initUI() {
        mTaskDetailFragment = (TaskDetailFragment) getSupportFragmentManager().findFragmentById(R.id.task_detail_fl);
        if (mTaskDetailFragment == null) {
            mTaskDetailFragment = TaskDetailFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mTaskDetailFragment, R.id.task_detail_fl);
        }

        TaskRepository taskRepository = TaskRepository.getInstance(
                TaskRemoteDataSource.getInstance(getApplicationContext()),
                TaskLocalDataSource.getInstance(getApplicationContext()));
        AccountRepository accountRepository = AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(getApplicationContext()),
                AccountLocalDataSource.getInstance(getApplicationContext()));
        SettingsRepository settingsRepository = SettingsRepository.getInstance(
                SettingsRemoteDataSource.getInstance(getApplicationContext()),
                SettingsLocalDataSource.getInstance(getApplicationContext()));

        // The presenter's constructor calls setPresenter, so the fragment holds the only reference.
        new TaskDetailPresenter(UseCaseHandler.getInstance(), mTaskDetailFragment,
                new GetRewardTask(getApplicationContext(), taskRepository, accountRepository),
                new GetTasks(taskRepository),
                new SignTask(taskRepository),
                new TaskNotifyBack(settingsRepository));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment needs its view (and its WeChat API) before it can take the intent.
        if (mTaskDetailFragment != null && mTaskDetailFragment.getView() != null) {
            mTaskDetailFragment.onNewIntent(intent);
        } else {
            setIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started on the activity (the Facebook share dialog, the Twitter sign-in) answer
        // here; the fragment's own requests (upper bits set) already reached it through super.
        if ((requestCode >> 16) == 0 && mTaskDetailFragment != null && mTaskDetailFragment.isAdded()) {
            mTaskDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backHomePage();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, otherwise it goes to the home page.
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            backHomePage();
            if (!isFinishing()) {
                super.onBackPressed();
            }
        }
    }
}
