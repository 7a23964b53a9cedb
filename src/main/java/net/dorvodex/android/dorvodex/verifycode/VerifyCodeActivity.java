package net.dorvodex.android.dorvodex.verifycode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.util.ActivityUtils;
import net.dorvodex.android.dorvodex.verifycode.domain.usecase.LoginAccount;
import net.dorvodex.android.dorvodex.verifycode.domain.usecase.SendSmsVerifyCode;

/**
 * Hosts the SMS code fragment of the login and wires its presenter. It runs before login, so it is
 * a plain AppCompatActivity (a BaseActivity would send it back to the login screen). The fragment
 * reads the extras freeze, remain, countryNum, phoneNum, countryCode and interval.
 */
public class VerifyCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code_ac);
        initUI();
    }

    private void initUI() {
        VerifyCodeFragment verifyCodeFragment = (VerifyCodeFragment)
                getSupportFragmentManager().findFragmentById(R.id.verify_code_fl);
        // An existing fragment is reused after recreation, so it is never added twice.
        if (verifyCodeFragment == null) {
            verifyCodeFragment = VerifyCodeFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    verifyCodeFragment, R.id.verify_code_fl);
        }
        AccountRepository repository =
                AccountRepository.getInstance(AccountRemoteDataSource.getInstance(getApplicationContext()),
                        AccountLocalDataSource.getInstance(getApplicationContext()));
        // The presenter's constructor calls setPresenter, so the fragment holds the only reference.
        new VerifyCodePresenter(UseCaseHandler.getInstance(), verifyCodeFragment,
                new LoginAccount(repository, getApplicationContext()),
                new SendSmsVerifyCode(repository, getApplicationContext()));
    }
}
