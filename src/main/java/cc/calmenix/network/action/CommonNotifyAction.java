/*
 * Shows a VPN reminder or a flow notice, either at once or after five seconds on the main looper,
 * or cancels a pending delayed request. The static sender packs type, value and flags into an
 * intent for the background service. `handle` reads them back and picks the path from the flag
 * bits. Delayed messages go to a `CommonNotifyHandler` that reads the context stored on this
 * instance.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.util.DebugLog;

import com.google.android.gms.internal.CalmenixHelper;

/**
 * used to post a notify request, either at once or delayed by 5s,
 * or to cancel a pending delayed one.
 */
public final class CommonNotifyAction extends BaseAction {

    Context context;
    private Handler handler = null;

    public CommonNotifyAction() {
        actionName = "calmenix.intent.action.CommonNotify";
    }

    /**
     * Each field is filled once and then kept. The application context is stored instead of the
     * caller's, and one handler on the main looper receives every later delayed message.
     */
    private void initContext(final Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (handler == null) {
            handler = new CommonNotifyHandler(this, this.context.getMainLooper());
        }
    }

    public static void sendCommonNotify(Context context, int dataType, int dataValue, int flag) {
        // This throwaway instance only supplies the action name. Its `initContext` call does not
        // touch the registered instance that handles the intent.
        CommonNotifyAction mode = new CommonNotifyAction();
        mode.initContext(context);

        new StringBuilder("#2096 send action:").append(mode.actionName);
        DebugLog.debug();
        Intent intent = new Intent(context, BackgroundDaemon.class);
        intent.setAction(mode.actionName);
        intent.putExtra("arg1", dataType);
        intent.putExtra("arg2", dataValue);
        intent.putExtra("flags", flag);
        context.startService(intent);
    }

    @Override
    public final int handle(Context context, Intent intent) {
        initContext(context);

        new StringBuilder("#2096 handle action:").append(actionName);
        DebugLog.debug();
        final int dataType = intent.getIntExtra("arg1", 0);
        final int dataValue = intent.getIntExtra("arg2", 0);
        final int flag = intent.getIntExtra("flags", 0);
        // Bit 1 is tested first, so flags 3 schedules and cancels nothing. Example: type 2, value
        // 40, flags 1 posts a message with what 2 and arg1 40, which the handler shows after 5000
        // ms.
        if ((flag & 1) > 0) {
            Message message = handler.obtainMessage(dataType);
            message.arg1 = dataValue;
            message.arg2 = flag;
            handler.sendMessageDelayed(message, 5000);
        } else if ((flag & 2) > 0) {
            // Removes every pending delayed message of this type, not just the latest.
            handler.removeMessages(dataType);
        } else {
            // With neither bit set, types other than 1 and 2 do nothing.
            if (dataType == 1) {
                CalmenixHelper.showVpnReminder(this.context, dataValue);
            }
            if (dataType == 2) {
                CalmenixHelper.showFlowNotice(this.context, dataValue);
            }
        }
        return 2;
    }
}
