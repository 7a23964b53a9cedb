/*
 * Host screen for phone-number login. onCreate inflates the layout and attaches the input
 * fragment, then builds the repositories, the use cases and the presenter that drives that
 * fragment. The presenter is created and never stored; its constructor registers it with the
 * fragment, which then holds it. Key presses go to the fragment first, and the fragment can
 * swallow them.
 */
package net.dorvodex.android.dorvodex.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.login.domain.usecase.ForceRefreshHostIp;
import net.dorvodex.android.dorvodex.login.domain.usecase.GetCountry;
import net.dorvodex.android.dorvodex.login.domain.usecase.GetVerificationCode;
import net.dorvodex.android.dorvodex.login.domain.usecase.NewUserEvent;
import net.dorvodex.android.dorvodex.login.domain.usecase.SaveApiHost;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

public class LoginActivity extends AppCompatActivity{

    /**
     * The fragment is both the view for the presenter and the first handler of key events in
     * onKeyDown.
     */
    private InputPhoneNumFragment mInputPhoneNumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_login_page);
        init();
    }

    private void init(){
        // After a configuration change the fragment manager restores the fragment, so it is looked
        // up by container id first. A new one is added only when none exists, which stops a second
        // copy from being stacked in the container.
        mInputPhoneNumFragment = (InputPhoneNumFragment) getSupportFragmentManager().findFragmentById(R.id.sms_home_login);
        if(null == mInputPhoneNumFragment){
            mInputPhoneNumFragment = InputPhoneNumFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),mInputPhoneNumFragment,R.id.sms_home_login);
        }

        // Each repository and data source is got through getInstance with the application context,
        // so no activity context outlives this screen.
        AccountRepository accountRepository = AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(getApplicationContext()),
                AccountLocalDataSource.getInstance(getApplicationContext())
        );

        IpListRepository ipListRepository = IpListRepository.getInstance(
                IpListRemoteDataSource.getInstance(getApplicationContext()),
                IpListLocalDataSource.getInstance(getApplicationContext())
        );

        // The result is not assigned because the presenter's constructor calls setPresenter on the
        // fragment, which keeps the reference. A new presenter is built on every onCreate,
        // including after recreation.
        new InputPhoneNumPresenter(
                mInputPhoneNumFragment,
                UseCaseHandler.getInstance(),
                new GetVerificationCode(
                        AccountRepository.getInstance(
                                AccountRemoteDataSource.getInstance(getApplicationContext()),
                                AccountLocalDataSource.getInstance(getApplicationContext())
                        ),
                        getApplicationContext()
                )
                ,
                new NewUserEvent(
                        accountRepository,
                        getApplicationContext()
                ),
                new GetCountry(getApplicationContext()),
                new ForceRefreshHostIp(ipListRepository),
                new SaveApiHost(
                        SettingsRepository.getInstance(
                                SettingsRemoteDataSource.getInstance(getApplicationContext()),
                                SettingsLocalDataSource.getInstance(getApplicationContext())
                        )
                )
        );


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mInputPhoneNumFragment != null){
            // When the fragment returns false the key is reported as not handled, and the
            // activity's default handling is skipped. When it returns true, or there is no
            // fragment, the default handling runs as usual.
            boolean isEnd = mInputPhoneNumFragment.onKeyDown(keyCode,event);
            if(!isEnd){
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
