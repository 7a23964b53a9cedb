// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): one line of a payment.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayPalItem implements Parcelable {

    private final String name;
    private final Integer quantity;
    private final BigDecimal price;
    private final String currency;
    private final String sku;

    public PayPalItem(String name, Integer quantity, BigDecimal price, String currency, String sku) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.sku = sku;
    }

    /** price times quantity, or null when either is missing. */
    BigDecimal total() {
        return price == null || quantity == null ? null : price.multiply(BigDecimal.valueOf(quantity.longValue()));
    }

    String getCurrency() {
        return currency;
    }

    boolean isValid() {
        return name != null && name.length() > 0 && quantity != null && quantity.intValue() > 0
                && price != null && price.signum() >= 0 && currency != null && currency.length() == 3;
    }

    JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("quantity", String.valueOf(quantity));
        json.put("price", price == null ? null : price.toPlainString());
        json.put("currency", currency);
        json.put("sku", sku);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(quantity);
        dest.writeString(price == null ? null : price.toPlainString());
        dest.writeString(currency);
        dest.writeString(sku);
    }

    public static final Creator<PayPalItem> CREATOR = new Creator<PayPalItem>() {
        @Override
        public PayPalItem createFromParcel(Parcel in) {
            String name = in.readString();
            Integer quantity = (Integer) in.readValue(Integer.class.getClassLoader());
            String price = in.readString();
            return new PayPalItem(name, quantity, price == null ? null : new BigDecimal(price),
                    in.readString(), in.readString());
        }

        @Override
        public PayPalItem[] newArray(int size) {
            return new PayPalItem[size];
        }
    };
}
