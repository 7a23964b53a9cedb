// Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): the service screen opened by
// Unicorn.openServiceActivity. It shows the title, where it was opened from and the user, and says that no
// customer-service line is connected in this build.
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ServiceMessageActivity extends Activity {

    public static final String EXTRA_TITLE = "com.qiyukf.unicorn.TITLE";
    public static final String EXTRA_SOURCE_TITLE = "com.qiyukf.unicorn.SOURCE_TITLE";
    public static final String EXTRA_USER_ID = "com.qiyukf.unicorn.USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        StringBuilder text = new StringBuilder("Customer service is not connected in this build.");
        String source = getIntent().getStringExtra(EXTRA_SOURCE_TITLE);
        if (source != null && source.trim().length() > 0) {
            text.append("\nOpened from: ").append(source);
        }
        String user = getIntent().getStringExtra(EXTRA_USER_ID);
        if (user != null) {
            text.append("\nUser: ").append(user);
        }
        TextView view = new TextView(this);
        view.setText(text);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        setContentView(view);
    }
}
