/*
 * Callback pair that tells a caller whether an account refresh succeeded.
 */
package cc.calmenix.pay;

public abstract interface AccountRefreshListener
{
    public abstract void onSuccess();

    public abstract void onFailure();
}
