/*
 * Callbacks through which a payment channel reports how a payment ended, each tagged with the
 * channel's PayType.
 */
package net.dorvodex.android.dorvodex.payresult;

public interface PayCallBackListener {

    void complete(PayType type, String... billIds);

 	void onConfirming(PayType type, String msg);
	
	void fail(PayType type,String msg);
	
	void cancel(PayType type);
	
	void noSupport(PayType type,String PayMsg);
}
