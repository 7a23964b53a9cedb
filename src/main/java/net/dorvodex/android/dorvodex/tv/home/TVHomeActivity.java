/*
 * Activity that, on creation, only inflates the activity_tvhome layout; it holds no state and
 * handles no events of its own.
 */
package net.dorvodex.android.dorvodex.tv.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cc.calmenix.android_firewall.R;

/**
 * 类描述:小电视::主页Activity
 */

public class TVHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvhome);
    }
}
