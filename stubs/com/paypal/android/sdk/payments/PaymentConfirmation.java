// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): what PaymentActivity returns for an
// approved payment. a() (proof of payment) and b() (the payment as JSON) are the obfuscated names the app calls.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

    private final String environment;
    private final PayPalPayment payment;
    private final ProofOfPayment proofOfPayment;

    PaymentConfirmation(String environment, PayPalPayment payment, ProofOfPayment proofOfPayment) {
        this.environment = environment;
        this.payment = payment;
        this.proofOfPayment = proofOfPayment;
    }

    /** The proof of payment. */
    public ProofOfPayment a() {
        return proofOfPayment;
    }

    /** The payment as JSON. */
    public JSONObject b() {
        try {
            return payment.toJSONObject();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** client (environment, platform, product), response (the proof) and response_type "payment". */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            JSONObject client = new JSONObject();
            client.put("environment", environment);
            client.put("platform", "Android");
            client.put("product_name", "PayPal-Android-SDK");
            json.put("client", client);
            json.put("response", proofOfPayment.n());
            json.put("response_type", "payment");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeParcelable(payment, flags);
        dest.writeParcelable(proofOfPayment, flags);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            String environment = in.readString();
            PayPalPayment payment = in.readParcelable(PayPalPayment.class.getClassLoader());
            ProofOfPayment proof = in.readParcelable(ProofOfPayment.class.getClassLoader());
            return new PaymentConfirmation(environment, payment, proof);
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
