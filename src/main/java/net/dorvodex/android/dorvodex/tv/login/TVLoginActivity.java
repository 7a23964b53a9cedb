/*
 * Activity whose only action on creation is setting the activity_tvlogin layout as its content; no
 * input is read or checked here.
 */
package net.dorvodex.android.dorvodex.tv.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cc.calmenix.android_firewall.R;

/**
 * 类描述:小电视::登陆界面
 */

public class TVLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvlogin);
    }
}
