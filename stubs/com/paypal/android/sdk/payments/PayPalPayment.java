// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): the payment to be made.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayPalPayment implements Parcelable {

    public static final String PAYMENT_INTENT_SALE = "sale";
    public static final String PAYMENT_INTENT_AUTHORIZE = "authorize";
    public static final String PAYMENT_INTENT_ORDER = "order";

    private final BigDecimal amount;
    private final String currencyCode;
    private final String shortDescription;
    private final String paymentIntent;
    private PayPalItem[] items;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    public PayPalPayment items(PayPalItem[] items) {
        this.items = items;
        return this;
    }

    String getPaymentIntent() {
        return paymentIntent;
    }

    /**
     * A positive amount with at most two decimals, a three-letter currency, a description, a known intent, and
     * items (if any) in the same currency adding up to the amount.
     */
    public boolean isProcessable() {
        if (amount == null || amount.signum() <= 0 || amount.scale() > 2) {
            return false;
        }
        if (currencyCode == null || currencyCode.length() != 3) {
            return false;
        }
        if (shortDescription == null || shortDescription.length() == 0) {
            return false;
        }
        if (!PAYMENT_INTENT_SALE.equals(paymentIntent) && !PAYMENT_INTENT_AUTHORIZE.equals(paymentIntent)
                && !PAYMENT_INTENT_ORDER.equals(paymentIntent)) {
            return false;
        }
        if (items != null && items.length > 0) {
            BigDecimal sum = BigDecimal.ZERO;
            for (PayPalItem item : items) {
                if (item == null || !item.isValid() || !currencyCode.equals(item.getCurrency())) {
                    return false;
                }
                sum = sum.add(item.total());
            }
            if (sum.compareTo(amount) != 0) {
                return false;
            }
        }
        return true;
    }

    JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("amount", amount.toPlainString());
        json.put("currency_code", currencyCode);
        json.put("short_description", shortDescription);
        json.put("intent", paymentIntent);
        if (items != null) {
            JSONArray array = new JSONArray();
            for (PayPalItem item : items) {
                array.put(item.toJSONObject());
            }
            json.put("item_list", new JSONObject().put("items", array));
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount == null ? null : amount.toPlainString());
        dest.writeString(currencyCode);
        dest.writeString(shortDescription);
        dest.writeString(paymentIntent);
        dest.writeTypedArray(items, flags);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            String amount = in.readString();
            PayPalPayment p = new PayPalPayment(amount == null ? null : new BigDecimal(amount),
                    in.readString(), in.readString(), in.readString());
            p.items = in.createTypedArray(PayPalItem.CREATOR);
            return p;
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
