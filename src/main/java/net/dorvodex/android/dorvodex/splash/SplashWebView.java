package net.dorvodex.android.dorvodex.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

/**
 * Activity that shows the splash ad's web page (extra "splash_web_url") in SplashWebViewFragment.
 * Leaving it, by up or by back, goes on to the home screen, as the splash would have.
 */
public class SplashWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_web_ac);
        SplashWebViewFragment fragment =
                (SplashWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.splash_web_fl);
        if (fragment == null) {
            fragment = SplashWebViewFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.splash_web_fl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backHomePage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Reached when the web view does not hold the focus; its own key listener walks the page
        // history first.
        backHomePage();
    }

    private void backHomePage() {
        // The web view's key listener may already have opened home and finished this screen.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
