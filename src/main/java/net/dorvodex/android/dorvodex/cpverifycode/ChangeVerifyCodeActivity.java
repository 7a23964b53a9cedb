/*
 * Hosts the SMS verification screen used when changing the account's phone number. onCreate
 * inflates the layout, attaches the verification fragment when the container holds none, and
 * builds a presenter tying that fragment to two use cases over one shared account repository. Both
 * the toolbar home button and the back key return to ChangePhoneActivity with the home transition.
 * Back first closes the drawer if it is open.
 */
package net.dorvodex.android.dorvodex.cpverifycode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MenuItem;

import butterknife.ButterKnife;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.changephone.ChangePhoneActivity;
import net.dorvodex.android.dorvodex.cpverifycode.domain.usecase.ChangePhoneNumber;
import net.dorvodex.android.dorvodex.cpverifycode.domain.usecase.ChangeSendVerifyCode;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

public class ChangeVerifyCodeActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_verify_code_ac);
        ButterKnife.bind(this);
        initUI();
    }

    private void initUI(){
        ChangeVerifyCodeFragment changeVerifyCodeFragment = (ChangeVerifyCodeFragment)
                getSupportFragmentManager().findFragmentById(R.id.cp_verify_code_fl);
        // After recreation the fragment manager already restores the fragment, so a new one is
        // added only when the container is empty, which avoids stacking two copies.
        if (changeVerifyCodeFragment == null) {
            // Create the fragment
            changeVerifyCodeFragment = ChangeVerifyCodeFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    changeVerifyCodeFragment, R.id.cp_verify_code_fl);
        }
        AccountRepository repository =
                AccountRepository.getInstance (AccountRemoteDataSource.getInstance(getApplicationContext()),
                        AccountLocalDataSource.getInstance(getApplicationContext()));
        // create presenter
        new ChangeVerifyCodePresenter(UseCaseHandler.getInstance(), changeVerifyCodeFragment,
                new ChangePhoneNumber(repository),
                new ChangeSendVerifyCode(repository));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.bind(this).unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Opens ChangePhoneActivity explicitly instead of only finishing; super is still
                // called for every item afterwards.
                startActivity(new Intent(this, ChangePhoneActivity.class));
                finish();
                overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // With the drawer open, back only closes it and consumes the key; otherwise it leaves
            // the screen and returns false.
            if(isOpenDrawer()){
                closeDrawer();
            }else {
                startActivity(new Intent(this, ChangePhoneActivity.class));
                finish();
                overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
                return false;
            }
            return true;
        }
        // Other keys are ignored while the activity is finishing.
        return !isFinishing() && super.onKeyDown(keyCode, event);
    }
}
