// Stand-in for the Stripe Android SDK (com.stripe.android.view): the card entry view (number, MM/YY expiry, CVC).
// getCard() gives null unless the number, the expiry and the CVC pass the card rules, as the SDK does.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Locale;

public class CardInputWidget extends LinearLayout {

    private EditText numberEdit;
    private EditText expiryEdit;
    private EditText cvcEdit;

    public CardInputWidget(Context context) {
        super(context);
        init(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        numberEdit = field(context, "Card number", InputType.TYPE_CLASS_NUMBER, 3f);
        expiryEdit = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 1f);
        cvcEdit = field(context, "CVC", InputType.TYPE_CLASS_NUMBER, 1f);
    }

    private EditText field(Context context, String hint, int inputType, float weight) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setInputType(inputType);
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return edit;
    }

    public void setCardNumber(String number) {
        numberEdit.setText(number);
    }

    public void setExpiryDate(int month, int year) {
        expiryEdit.setText(String.format(Locale.US, "%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvc) {
        cvcEdit.setText(cvc);
    }

    /** The entered card, or null if any part is missing or fails the card rules. */
    public Card getCard() {
        String number = numberEdit.getText().toString().replaceAll("[\\s-]", "");
        if (!Card.isValidNumber(number)) {
            return null;
        }
        String[] parts = expiryEdit.getText().toString().trim().split("/");
        if (parts.length != 2 || !parts[0].matches("\\d{1,2}") || !parts[1].matches("\\d{2}")) {
            return null;
        }
        Card card = new Card(number, Integer.valueOf(parts[0]), Integer.valueOf(parts[1]),
                cvcEdit.getText().toString().trim());
        if (!card.validateExpiryDate() || !card.validateCVC()) {
            return null;
        }
        return card;
    }
}
