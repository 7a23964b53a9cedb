/*
 * Activity hosting the change-phone screen: it reuses or adds a ChangePhoneFragment in the
 * change_phone_page container and builds a ChangePhonePresenter for it. Three use cases go to the
 * presenter: change number, get account and get current country. Two of them take an
 * AccountRepository built from the remote and local account sources. Back presses close the drawer
 * first and only otherwise leave toward the home page.
 */
package net.dorvodex.android.dorvodex.changephone;

import android.os.Bundle;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.changephone.domain.usecase.ChangePhoneNumber;
import net.dorvodex.android.dorvodex.changephone.domain.usecase.GetUserAccount;
import net.dorvodex.android.dorvodex.changephone.domain.usecase.GetUserCurrentCountry;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

public class ChangePhoneActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_phone_activity);

        init();
    }

    private void init() {
        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is created and added only when none is found.
        ChangePhoneFragment changePhoneFrag = (ChangePhoneFragment) getSupportFragmentManager().findFragmentById(R.id.change_phone_page);
        if (changePhoneFrag == null) {
            changePhoneFrag = ChangePhoneFragment.getINSTANCE();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), changePhoneFrag, R.id.change_phone_page);
        }
        // The fragment gets its presenter only through setPresenter and calls start on it in
        // onCreateView, so the presenter built here must reach the fragment before that view is
        // created.
        new ChangePhonePresenter(
                changePhoneFrag,
                UseCaseHandler.getInstance(),
                new ChangePhoneNumber(AccountRepository.getInstance(AccountRemoteDataSource.getInstance(getApplicationContext())
                        , AccountLocalDataSource.getInstance(getApplicationContext()))),
                new GetUserAccount((AccountRepository.getInstance(AccountRemoteDataSource.getInstance(getApplicationContext())
                        , AccountLocalDataSource.getInstance(getApplicationContext())))),
                new GetUserCurrentCountry(getApplicationContext())
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            // backHomePage may already finish the activity; super.onBackPressed runs only when it
            // did not.
            backHomePage();
            if (!isFinishing()) {
                super.onBackPressed();
            }
        }
    }
}
