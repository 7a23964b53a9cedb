package cc.calmenix.pay;

/**
 * PaymentStatusTask callbacks on the UI thread; onLoadStarted precedes the request.
 */
public interface PaymentStatusListener
{
	abstract void onLoadStarted();
	abstract void onSucceed(PaymentStatusTask task);
    abstract void onFail(PaymentStatusTask task);
}
