// Stand-in for the Facebook Android SDK: the activity that plays the Facebook side of a share dialog
// (3.x native dialog and 4.x ShareDialog). No network: it accepts the link it is given, answers with a
// new post id and finishes, as the Facebook side does when the user posts. Declared in AndroidManifest.xml.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_CALL_ID = "com.facebook.platform.protocol.CALL_ID";
    public static final String EXTRA_LINK = "com.facebook.platform.extra.LINK";
    public static final String RESULT_POST_ID = "postId";
    public static final String RESULT_COMPLETION_GESTURE = "completionGesture";
    public static final String RESULT_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        String callId = request.getStringExtra(EXTRA_CALL_ID);
        result.putExtra(EXTRA_CALL_ID, callId);
        String link = request.getStringExtra(EXTRA_LINK);
        if (callId == null || link == null || link.length() == 0) {
            result.putExtra(RESULT_ERROR, "Invalid share request");
        } else {
            result.putExtra(RESULT_COMPLETION_GESTURE, "post");
            result.putExtra(RESULT_POST_ID, UUID.randomUUID().toString());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
