/*
 * Three no-argument callbacks for an implementer: onReady, onError and onClose.
 */
package cc.calmenix.pay;

public interface WalletCallback
{
    abstract void onReady();
    abstract void onError();
    abstract void onClose();
}
