package net.dorvodex.android.dorvodex.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.util.ActivityUtils;

/**
 * Hosts the onboarding pager shown on the first run. Its last page's button stores is_first=false
 * and opens the home screen (GuideFragment does this).
 */
public class GuideActivity extends AppCompatActivity {

    private GuideFragment mGuideFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_ac);
        mGuideFragment = (GuideFragment) getSupportFragmentManager().findFragmentById(R.id.guide_fl);
        if (mGuideFragment == null) {
            mGuideFragment = GuideFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mGuideFragment, R.id.guide_fl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page left; on the first page it does what back does by default.
        if (keyCode == KeyEvent.KEYCODE_BACK && mGuideFragment != null && mGuideFragment.isAdded()
                && mGuideFragment.onKeyDown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
