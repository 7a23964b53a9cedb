// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): the proof of an approved payment;
// n() is the obfuscated name the app calls for its JSON form.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProofOfPayment implements Parcelable {

    private final String paymentId;
    private final String state;
    private final String createTime;
    private final String intent;

    ProofOfPayment(String paymentId, String state, String createTime, String intent) {
        this.paymentId = paymentId;
        this.state = state;
        this.createTime = createTime;
        this.intent = intent;
    }

    public String getPaymentId() {
        return paymentId;
    }

    /** The proof as JSON: create_time, id, intent, state. */
    public JSONObject n() {
        JSONObject json = new JSONObject();
        try {
            json.put("create_time", createTime);
            json.put("id", paymentId);
            json.put("intent", intent);
            json.put("state", state);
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
        dest.writeString(paymentId);
        dest.writeString(state);
        dest.writeString(createTime);
        dest.writeString(intent);
    }

    public static final Creator<ProofOfPayment> CREATOR = new Creator<ProofOfPayment>() {
        @Override
        public ProofOfPayment createFromParcel(Parcel in) {
            return new ProofOfPayment(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ProofOfPayment[] newArray(int size) {
            return new ProofOfPayment[size];
        }
    };
}
