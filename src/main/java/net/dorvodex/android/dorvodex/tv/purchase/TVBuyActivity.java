/*
 * Activity that only displays the activity_tvbuy layout when created, with no fields, listeners or
 * other lifecycle work.
 */
package net.dorvodex.android.dorvodex.tv.purchase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cc.calmenix.android_firewall.R;

public class TVBuyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvbuy);
    }
}
