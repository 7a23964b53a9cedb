// Stand-in for Umeng push (com.umeng.message): receives the delivered messages; apps override dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** Hands a message to the matching method, as the SDK's receiver does. */
    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The SDK shows a notification here; the stand-in only logs it. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Log.i("UmengMessageHandler", "notification " + msg.msg_id + ": " + msg.title);
    }
}
