/*
 * Runnable that sends message code 1 through the notifier's handler, so the message is handled on
 * that handler's thread rather than on the one running this task.
 */
package cc.calmenix.custom_control;

final class BonusNotifyTask implements Runnable {
    
    private BonusNotify notifier;
    
    BonusNotifyTask(BonusNotify notifier) {
        this.notifier = notifier;
    }
    
    @Override
    public final void run() {
        notifier.handler.obtainMessage(1).sendToTarget();
    }
    
}
