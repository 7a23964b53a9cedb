package net.dorvodex.android.dorvodex.debug;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.util.ActivityUtils;

/**
 * Hosts the debug tabs (network info, DNS resolve, IP direct, ping). It can be opened from the
 * login screen, so it is not a BaseActivity.
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_ac);
        DebugFragment debugFragment = (DebugFragment) getSupportFragmentManager().findFragmentById(R.id.debug_fl);
        if (debugFragment == null) {
            debugFragment = DebugFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), debugFragment, R.id.debug_fl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to the screen that opened the debug page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
