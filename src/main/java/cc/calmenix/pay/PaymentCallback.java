/*
 * Listener for three payment events: order started, finished and cancelled.
 */
package cc.calmenix.pay;

public interface PaymentCallback
{
    abstract void onOrderStarted();
    abstract void onFinish();
    abstract void onCancel();
}
