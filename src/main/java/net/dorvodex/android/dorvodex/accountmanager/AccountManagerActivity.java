/*
 * Hosts the account manager screen: it attaches the fragment that acts as the MVP view, then
 * builds the presenter with the shared use case handler, that fragment and four use cases. Three
 * of them (account info, device list, device delete) are given an account repository built from
 * remote and local account sources. The fourth, the notify-back use case, goes through a settings
 * repository. The presenter is not kept in a field here. Back presses close an open drawer first,
 * and otherwise return to the home page.
 */
package net.dorvodex.android.dorvodex.accountmanager;

import android.os.Bundle;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.accountmanager.domain.usecase.AccountManagerNotifyBack;
import net.dorvodex.android.dorvodex.accountmanager.domain.usecase.DeleteDevice;
import net.dorvodex.android.dorvodex.accountmanager.domain.usecase.GetAccountInfo;
import net.dorvodex.android.dorvodex.accountmanager.domain.usecase.GetDeviceList;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

/**
 * 账户管理Activity
 */

public class AccountManagerActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain account_manager_page, the container the fragment is looked up in
        // and added to.
        setContentView(R.layout.activity_account_manager);

        // 初始化界面
        initUI();
    }

    /**
     * 界面初始化
     */
    private void initUI() {
        // Looking the fragment up first means a fragment the manager restored after recreation is
        // reused; only when none is found is a new one created and added to the container.
        AccountManagerFragment accountManagerFragment =
                (AccountManagerFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.account_manager_page);

        if (accountManagerFragment == null) {
            accountManagerFragment =
                    AccountManagerFragment.getInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), accountManagerFragment, R.id.account_manager_page);
        }

        //初始化界面 Presenter
        new AccountManagerPresenter(
                UseCaseHandler.getInstance(),
                accountManagerFragment,
                new GetAccountInfo(
                        AccountRepository.getInstance(
                                AccountRemoteDataSource.getInstance(getApplicationContext()),
                                AccountLocalDataSource.getInstance(getApplicationContext()))),
                new GetDeviceList(
                        AccountRepository.getInstance(
                                AccountRemoteDataSource.getInstance(getApplicationContext()),
                                AccountLocalDataSource.getInstance(getApplicationContext()))),
                new DeleteDevice(
                        AccountRepository.getInstance(
                                AccountRemoteDataSource.getInstance(getApplicationContext()),
                                AccountLocalDataSource.getInstance(getApplicationContext()))),
                new AccountManagerNotifyBack(
                        SettingsRepository.getInstance(
                                SettingsRemoteDataSource.getInstance(getApplicationContext()),
                                SettingsLocalDataSource.getInstance(getApplicationContext())))
        );
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, so the screen stays open.
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            backHomePage();
            // backHomePage may already have started finishing the activity; super.onBackPressed
            // runs only when it has not.
            if (!isFinishing()) {
                super.onBackPressed();
            }
        }
    }


}
