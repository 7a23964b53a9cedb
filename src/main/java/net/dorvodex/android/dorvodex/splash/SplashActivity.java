/*
 * Picks the first screen at launch from stored preference flags: the guide on a first run by a
 * user who has not logged in, the ad splash when "is_enter_splash" is set, and home otherwise. For
 * the guide and home it clears "is_show_splash", starts the next activity and finishes at once.
 * Only the splash case inflates a layout and keeps the activity alive, leaving navigation to
 * SplashFragment.
 */
package net.dorvodex.android.dorvodex.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.guide.GuideActivity;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.util.ActivityUtils;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.SharePreFile;

public class SplashActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean userIsLogin = SharePreFile.getBoolean(getApplicationContext(), "from_login_in", false);

        Intent mIntent;
        DorvodexLogger.debugNoSave("splash :  " + SharePreFile.getBoolean(this, "is_enter_splash", false));
        DorvodexLogger.debugAndSave("debug页面调试功能是否打开 ："+SharePreFile.getBoolean(this,"debug",false));

        // "is_first" defaults to true, so a missing key counts as a first run, but a stored login
        // flag always skips the guide.
        if (SharePreFile.getBoolean(this, "is_first", true) && !userIsLogin) {
            mIntent = new Intent(getApplicationContext(), GuideActivity.class);
        } else if (SharePreFile.getBoolean(this, "is_enter_splash", false)) {
            // Returns before the shared tail, so the activity is not finished here and
            // "is_show_splash" is left for the fragment to set once the ad image loads.
            setContentView(R.layout.splash_activity);
            initUI();
            return;
        } else {
            mIntent = new Intent(getApplicationContext(), HomeActivity.class);
        }

        SharePreFile.putBoolean(this, "is_show_splash", false);
        startActivity(mIntent);
        finish();
    }


    /**
     * Empty body swallows the back key, so the splash can only be left through the fragment's
     * navigation.
     */
    @Override
    public void onBackPressed() {

    }


    private void initUI() {

        // Looks for an existing fragment first so that a restored fragment after recreation is
        // reused instead of a second one being added.
        SplashFragment mSplashFragment = (SplashFragment) getSupportFragmentManager().findFragmentById(R.id.splash_fl);

        if (mSplashFragment == null) {
            mSplashFragment = SplashFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),mSplashFragment,R.id.splash_fl);
        }

    }
}
