/*
 * Turns the worker's posted result into one PayCallback call on the handler's thread. Unparseable
 * results go to onError, resultStatus "9000" goes to onPaymentSucceeded, and anything else goes to
 * onFailure.
 */
package cc.calmenix.pay.alipay;

import android.os.Handler;
import android.os.Message;

import cc.calmenix.util.DebugLog;

final class ResultHandler extends Handler {
    private AlipayRequest payment;

    ResultHandler(AlipayRequest alipayRequest) {
        this.payment = alipayRequest;
    }

    @Override
    public final void handleMessage(Message msg) {
        AlipayResult result = new AlipayResult((String) msg.obj);
        new StringBuilder().append("Alipay Response:").append(msg.obj);
        DebugLog.debug();
        
        switch (msg.what) {
        case 1: {
            // The callback is held weakly, so if it has been collected the result is dropped
            // without parsing. setCallback must have run first, or the reference itself is null.
            PayCallback callback = payment.callback.get();
            if (callback != null) {
                result.parse();
                if (!result.parsed) {
                	callback.onError(result.getMessage());
                } else if (result.resultStatus.equals("9000")) {
                	callback.onPaymentSucceeded();
                } else {
                	callback.onFailure(result.getMessage());
                }
            }
        }
        }
    }
}
