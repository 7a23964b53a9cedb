/*
 * Hosts the app list screen: it sets the layout, places an AppListFragment in it and wires that
 * fragment to a new AppListPresenter. The presenter receives the use case handler, a Connector,
 * the fragment and three use cases. GetAppList and ReportAppSwitch are built over AppRepository,
 * and AppListNotifyBack over SettingsRepository. Back and home navigation both go through
 * backHomePage; on back, an open drawer is closed first instead.
 */
package net.dorvodex.android.dorvodex.applist;

import android.os.Bundle;
import android.view.MenuItem;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.applist.domain.usecase.AppListNotifyBack;
import net.dorvodex.android.dorvodex.applist.domain.usecase.GetAppList;
import net.dorvodex.android.dorvodex.applist.domain.usecase.ReportAppSwitch;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.data.source.AppRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.local.AppLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AppRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

public class AppListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list_ac);

        // initUI runs after setContentView because it looks the fragment up in the
        // R.id.app_list_fl container of that layout.
        initUI();
    }

    private void initUI() {
        AppListFragment appListFragment =
                (AppListFragment) getSupportFragmentManager().findFragmentById(R.id.app_list_fl);
        // After a restart the FragmentManager can already hold the fragment, so a new one is added
        // only when the lookup finds none, avoiding two fragments in the same container.
        if (appListFragment == null) {
            appListFragment = AppListFragment.getInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), appListFragment, R.id.app_list_fl
            );
        }

        SettingsRepository settingsRepository = SettingsRepository.getInstance(
                SettingsRemoteDataSource.getInstance(getApplicationContext()),
                SettingsLocalDataSource.getInstance(getApplicationContext())
        );

        // The presenter is not stored in a field; a new one is created on every initUI call,
        // including when an existing fragment is reused.
        new AppListPresenter(
                UseCaseHandler.getInstance(),
                Connector.getInstance(getApplicationContext()),
                appListFragment,
                new GetAppList(AppRepository.getInstance(getApplicationContext(),
                        AppLocalDataSource.getInstance(getApplicationContext()), AppRemoteDataSource.getInstance
                        (getApplicationContext()))),
                new ReportAppSwitch(AppRepository.getInstance(getApplicationContext(),
                        AppLocalDataSource.getInstance(getApplicationContext()), AppRemoteDataSource.getInstance
                        (getApplicationContext()))),
                new AppListNotifyBack(settingsRepository)
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backHomePage();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            backHomePage();
            // backHomePage may already have started finishing the activity; super.onBackPressed
            // runs only when it has not, so the activity is not finished twice.
            if (!isFinishing()) {
                super.onBackPressed();
            }
        }
    }
}
