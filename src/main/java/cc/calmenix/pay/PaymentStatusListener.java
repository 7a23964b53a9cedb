package cc.calmenix.pay;

/**
 * PaymentStatusTask callbacks on the UI thread; onStart precedes the request.
 */
public interface PaymentStatusListener
{
	abstract void onStart();
	abstract void onSucceed(PaymentStatusTask task);
    abstract void onFail(PaymentStatusTask task);
}
