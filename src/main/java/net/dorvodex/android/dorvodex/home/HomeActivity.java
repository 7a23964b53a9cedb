/*
 * Shows the home screen by inflating its layout, making sure exactly one HomeFragment sits in the
 * home_root_layout container, and connecting that fragment to a HomePresenter. initUI builds the
 * repositories from paired remote and local data sources and hands them to the use cases. Some
 * repositories go to several use cases. The presenter then receives those use cases, the shared
 * UseCaseHandler, the Connector and the fragment as its view. Pressing back closes the drawer if
 * it is open; otherwise it tries to move the whole task to the background before falling back to
 * the default back handling.
 */
package net.dorvodex.android.dorvodex.home;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.AppRepository;
import net.dorvodex.android.dorvodex.data.source.InsRepository;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.SplashRepository;
import net.dorvodex.android.dorvodex.data.source.TaskRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AppLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.InsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.NotifyCenterLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SplashLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.TaskLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AppRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.InsRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.NotifyCenterRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SplashRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.TaskRemoteDataSource;
import net.dorvodex.android.dorvodex.home.domain.usecase.ConnectVpn;
import net.dorvodex.android.dorvodex.home.domain.usecase.DisconnectVpn;
import net.dorvodex.android.dorvodex.home.domain.usecase.GetAccountInfo;
import net.dorvodex.android.dorvodex.home.domain.usecase.GetAppsNum;
import net.dorvodex.android.dorvodex.home.domain.usecase.GetNotifyBack;
import net.dorvodex.android.dorvodex.home.domain.usecase.GetTaskList;
import net.dorvodex.android.dorvodex.home.domain.usecase.HomeGetInsList;
import net.dorvodex.android.dorvodex.home.domain.usecase.HomeUpdateApk;
import net.dorvodex.android.dorvodex.home.domain.usecase.RefreshNotifyMsg;
import net.dorvodex.android.dorvodex.home.domain.usecase.RefreshRedIP;
import net.dorvodex.android.dorvodex.home.domain.usecase.RefreshSharedUrl;
import net.dorvodex.android.dorvodex.home.domain.usecase.UpdateSplash;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.util.ActivityUtils;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class HomeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // initUI must run after setContentView, because both the fragment lookup and the fragment
        // add need the home_root_layout container to be inflated already.
        initUI();
    }

    private void initUI() {
        // After the activity is recreated, the FragmentManager restores the earlier fragment in
        // the container, so reusing it here avoids stacking a second HomeFragment on top.
        HomeFragment homeFragment =
                (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_root_layout);
        if (homeFragment == null) {
            // A fragment is added only when the container is empty, so each branch leaves exactly
            // one HomeFragment bound to home_root_layout.
            homeFragment = HomeFragment.getInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), homeFragment, R.id.home_root_layout);
        }

        // This single settings repository is passed to GetAccountInfo, GetNotifyBack,
        // RefreshRedIP, ConnectVpn and HomeUpdateApk, so those use cases all read and write the
        // same instance.
        SettingsRepository settingsRepository = SettingsRepository.getInstance(
                SettingsRemoteDataSource.getInstance(getApplicationContext()),
                SettingsLocalDataSource.getInstance(getApplicationContext())
        );

        // The account repository is shared in the same way, by GetAccountInfo, ConnectVpn and
        // RefreshSharedUrl.
        AccountRepository accountRepository = AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(getApplicationContext()),
                AccountLocalDataSource.getInstance(getApplicationContext())
        );

        // This factory takes the local source first and the remote source second, the reverse of
        // the settings and account factories. Any change must follow each factory's own parameter
        // order.
        NotifyCenterRepository notifyCenterRepository = NotifyCenterRepository.getInstance(
                NotifyCenterLocalDataSource.getINSTANCE(getApplicationContext()),
                NotifyCenterRemoteDataSource.getINSTANCE(getApplicationContext()));

        // The splash and Ins repositories are built with new on every initUI call, not fetched
        // through a getInstance factory like the others.
        SplashRepository splashRepository = new SplashRepository(
                SplashLocalDataSource.getInstance(getApplicationContext()),
                SplashRemoteDataSource.getInstance(getApplicationContext())
                );

        InsRepository insRepository = new InsRepository(
                InsLocalDataSource.getInstance(getApplicationContext()),
                InsRemoteDataSource.getInstance(getApplicationContext())
                );

        // The presenter is not kept in a field here. The arguments must match HomePresenter's
        // constructor order, and every data source and use case receives the application context,
        // not the activity.
        new HomePresenter(
                UseCaseHandler.getInstance(),
                Connector.getInstance(getApplicationContext()),
                homeFragment,
                new GetAccountInfo(
                        accountRepository,
                        settingsRepository,
                        getApplicationContext()
                ),
                new GetAppsNum(
                        AppRepository.getInstance(
                                getApplicationContext(),
                                AppLocalDataSource.getInstance(getApplicationContext()),
                                AppRemoteDataSource.getInstance(getApplicationContext())
                        )
                ),
                new GetNotifyBack(settingsRepository),
                new GetTaskList(
                        TaskRepository.getInstance(
                                TaskRemoteDataSource.getInstance(getApplicationContext()),
                                TaskLocalDataSource.getInstance(getApplicationContext())
                        )
                ),
                new RefreshRedIP(settingsRepository),
                new ConnectVpn(accountRepository, settingsRepository),
                new DisconnectVpn(),
                new RefreshSharedUrl(accountRepository),
                new HomeUpdateApk(settingsRepository),
                new RefreshNotifyMsg(notifyCenterRepository),
                new UpdateSplash(getApplicationContext(), splashRepository),
                new HomeGetInsList(insRepository)
        );
    }

    /**
     * Gives the fragment access to the drawer through mDrawerLayoutRoot, a field this class
     * inherits from BaseActivity.
     */
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayoutRoot;
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it, and the activity stays in place.
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            boolean movedToBack = false;
            try {
                // With false, moveTaskToBack moves the task only when this activity is the task
                // root, and it returns whether the move happened. So a home screen opened above
                // other activities falls through to the normal back behaviour.
                movedToBack = moveTaskToBack(false);
            } catch (Exception e) {
                // Any exception is logged with its message and leaves movedToBack false, so the
                // default back handling below still runs.
                DorvodexLogger.debugAndSave("Home 返回键出错：" + e.getMessage());
            }
            // Default back handling runs only when the task was not moved to the background and
            // the activity is not already finishing.
            if (!movedToBack && !isFinishing()) {
                super.onBackPressed();
            }
        }
    }

}
