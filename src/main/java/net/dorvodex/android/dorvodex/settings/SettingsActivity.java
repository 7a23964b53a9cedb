package net.dorvodex.android.dorvodex.settings;

import android.os.Bundle;
import android.view.MenuItem;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.settings.domain.usecase.PushLogFile;
import net.dorvodex.android.dorvodex.settings.domain.usecase.RefreshHostIp;
import net.dorvodex.android.dorvodex.settings.domain.usecase.RetrieveAccount;
import net.dorvodex.android.dorvodex.settings.domain.usecase.SaveApiHost;
import net.dorvodex.android.dorvodex.settings.domain.usecase.UpdateApk;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

/**
 * Hosts the settings fragment and wires its presenter to the account, settings and host-list
 * repositories.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_ac);
        initUI();
    }

    private void initUI() {
        SettingsFragment settingsFragment =
                (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.setting_fl);
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), settingsFragment, R.id.setting_fl);
        }

        AccountRepository accountRepository = AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(getApplicationContext()),
                AccountLocalDataSource.getInstance(getApplicationContext()));
        SettingsRepository settingsRepository = SettingsRepository.getInstance(
                SettingsRemoteDataSource.getInstance(getApplicationContext()),
                SettingsLocalDataSource.getInstance(getApplicationContext()));
        IpListRepository ipListRepository = IpListRepository.getInstance(
                IpListRemoteDataSource.getInstance(getApplicationContext()),
                IpListLocalDataSource.getInstance(getApplicationContext()));

        // The presenter's constructor calls setPresenter, so the fragment holds the only reference.
        new SettingsPresenter(UseCaseHandler.getInstance(), settingsFragment,
                new PushLogFile(getApplicationContext(), accountRepository),
                new UpdateApk(settingsRepository),
                new RetrieveAccount(getApplicationContext(), accountRepository),
                new RefreshHostIp(ipListRepository),
                new SaveApiHost(settingsRepository));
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
