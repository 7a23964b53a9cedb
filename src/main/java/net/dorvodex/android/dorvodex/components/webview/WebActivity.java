/*
 * Hosts one WebFragment in the layout's container and passes new intents and activity results on
 * to it. The home button closes the screen with a custom transition. The fragment is looked up
 * before it is created, so one that the fragment manager restored is reused.
 */
package net.dorvodex.android.dorvodex.components.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.util.ActivityUtils;

public class WebActivity extends AppCompatActivity {

    private WebFragment mWebFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.components_webview_activity);
        initUI();
    }

    private void initUI() {
        // Looking up the existing fragment first keeps a recreated activity from adding a second
        // WebFragment on top of the restored one.
        mWebFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.components_web_fl);
        if (mWebFragment == null) {
            mWebFragment = WebFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), mWebFragment, R.id.components_web_fl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mWebFragment may be null if this method is called
        // before initUI() method
        if(mWebFragment != null) {
            mWebFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on onCreate having already run initUI, so the fragment reference is set here.
        mWebFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {
            case android.R.id.home:
                // The home item closes this screen and then still falls through to the superclass
                // handler.
                this.backPage();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void backPage() {
        // Applies the home enter and leave animations to the transition away from this activity.
        WebActivity.this.overridePendingTransition(R.anim.animation_enter_home,
                R.anim.animation_leave_home);
        WebActivity.this.finish();
    }
}
