/*
 * Two-outcome callback with no arguments: onSuccess or onError.
 */
package cc.calmenix.pay;

public interface SimpleCallback
{
    abstract void onSuccess();
    abstract void onError();
}
