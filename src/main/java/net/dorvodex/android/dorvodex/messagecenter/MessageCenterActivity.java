/*
 * Hosts the message-center fragment and connects it to a presenter. initView reuses a fragment
 * already in the container, or adds a new one. It then builds the notify and settings repositories
 * from their local and remote sources, creates three use cases from them, and constructs the
 * presenter with the fragment as its view. The new presenter is not kept in a field here.
 */
package net.dorvodex.android.dorvodex.messagecenter;

import android.os.Bundle;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.local.NotifyCenterLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.NotifyCenterRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.messagecenter.domain.usecase.LoadHistoryNotify;
import net.dorvodex.android.dorvodex.messagecenter.domain.usecase.UpdateNotifyList;
import net.dorvodex.android.dorvodex.messagecenter.domain.usecase.UrlNotifyBack;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

public class MessageCenterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initView();
    }

    /**
     * Does not call super, so nothing is written to outState for the views or fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void initView() {

        //Fragment
        MessageCenterFragment msgCenterFragment = (MessageCenterFragment) getSupportFragmentManager()
                                                  .findFragmentById(R.id.msg_center);

        // A null result means no fragment sits in R.id.msg_center yet, so a new one is added;
        // otherwise the existing one is reused.
        if(msgCenterFragment == null) {
            msgCenterFragment = MessageCenterFragment.getInstance();

            //Add Fragment to Activity
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                                                msgCenterFragment,
                                                R.id.msg_center);
        }

        //Use Case
        NotifyCenterRepository notifyCenterRepository = NotifyCenterRepository.getInstance(
                                                        NotifyCenterLocalDataSource.getINSTANCE(getApplicationContext())
                                                        , NotifyCenterRemoteDataSource.getINSTANCE(getApplicationContext()));

        // The remote source comes first and the local source second, the reverse of the order used
        // for the notify repository above.
        SettingsRepository settingsRepository = SettingsRepository.getInstance(
                                                SettingsRemoteDataSource.getInstance(getApplicationContext())
                                                , SettingsLocalDataSource.getInstance(getApplicationContext()));

        LoadHistoryNotify loadHistoryNotify = new LoadHistoryNotify(notifyCenterRepository);
        UpdateNotifyList updateNotifyList = new UpdateNotifyList(notifyCenterRepository);
        // Only this use case uses the settings repository; the other two share the notify
        // repository.
        UrlNotifyBack urlNotifyBack = new UrlNotifyBack(settingsRepository);

        //presenter
        new MessageCenterPresenter(UseCaseHandler.getInstance()
                , msgCenterFragment
                , loadHistoryNotify
                , updateNotifyList
                , urlNotifyBack);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it goes back home, and default back handling
        // runs only if that did not already finish the activity.
        if(isOpenDrawer()) {
            closeDrawer();
        } else {
            backHomePage();
            if (! isFinishing()) {
                super.onBackPressed();
            }
        }
    }
}
