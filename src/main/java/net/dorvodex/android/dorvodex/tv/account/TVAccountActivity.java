/*
 * Activity whose only work is to show the activity_tvaccount layout when created; any behaviour on
 * this screen comes from that layout.
 */
package net.dorvodex.android.dorvodex.tv.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cc.calmenix.android_firewall.R;

/**
 * 描述:小电视::我的2级页面
 */

public class TVAccountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvaccount);
    }
}
