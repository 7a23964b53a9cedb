/*
 * Handler that dismisses its BonusNotify on message code 1 and ignores every other code; the
 * no-argument super constructor binds it to the creating thread's looper.
 */
package cc.calmenix.custom_control;

import android.os.Handler;
import android.os.Message;

final class BonusHandler extends Handler {
    
    private BonusNotify notifier;
    
    BonusHandler(BonusNotify notifier) {
        super();
        this.notifier = notifier;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            notifier.dismiss();
            break;
        default:
            break;
        }
    }
}
