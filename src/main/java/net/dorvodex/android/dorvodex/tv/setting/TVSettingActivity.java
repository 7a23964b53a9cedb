/*
 * Activity that, when created, simply shows the activity_tvsetting layout and adds no logic of its
 * own.
 */
package net.dorvodex.android.dorvodex.tv.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cc.calmenix.android_firewall.R;

/**
 * 描述:小电视:设置的二级界面
 */

public class TVSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvsetting);
    }
}
