/*
 * Runs on the worker thread started by AlipayRequest.pay and stores the SDK object on the request.
 * It then posts the returned string as message 1 to the request's handler, where ResultHandler
 * processes it.
 */
package cc.calmenix.pay.alipay;

import android.os.Message;

import com.alipay.android.app.sdk.a_2;

final class PayTask implements Runnable {
    private AlipayRequest payment;
    private String payString;

    PayTask(AlipayRequest p, String requestString) {
        this.payment = p;
        this.payString = requestString;
    }

    @Override
    public final void run() {
        payment.alipaySdk = new a_2(payment.activity, payment.handler);
        payment.alipaySdk.a(false);
        String pay = payment.alipaySdk.a(payString);
        Message msg = payment.handler.obtainMessage(1);
        msg.obj = pay;
        msg.sendToTarget();
    }
}
