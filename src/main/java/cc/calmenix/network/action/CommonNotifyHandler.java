/*
 * Runs delayed notify messages on the looper it was built with. The message's what selects the
 * type (1 shows a VPN reminder, 2 a flow notice), arg1 is the value, and the owning action's
 * stored context is used. Other types are ignored.
 */
package cc.calmenix.network.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.internal.CalmenixHelper;

final class CommonNotifyHandler extends Handler {

    private CommonNotifyAction owner;

    CommonNotifyHandler(CommonNotifyAction action, Looper looper) {
        super(looper);
        owner = action;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1:
                CalmenixHelper.showVpnReminder(owner.context, msg.arg1);
                break;
            case 2:
                CalmenixHelper.showFlowNotice(owner.context, msg.arg1);
        }
    }
}
