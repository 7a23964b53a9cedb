/*
 * Receives exactly one of three payment outcomes on the handler's thread.
 */
package cc.calmenix.pay.alipay;

public interface PayCallback {
	void onPaymentSucceeded();
	void onFailure(String s);
	void onError(String s);
}
