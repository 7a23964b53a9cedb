// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the country code
// in front of the phone number. Its tag holds the dialing code as an Integer (PhoneNumberRequest reads it).
package com.digits.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

import cc.calmenix.android_firewall.R;

public class CountryListSpinner extends TextView {
    private static final String[] REGIONS = {"US", "CN", "HK", "TW", "JP", "KR", "SG", "GB", "DE", "FR", "IN", "RU", "BR", "AU"};
    private static final int[] CODES = {1, 86, 852, 886, 81, 82, 65, 44, 49, 33, 91, 7, 55, 61};

    public CountryListSpinner(Context context) {
        this(context, null);
    }

    public CountryListSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        int index = 0;
        String region = Locale.getDefault().getCountry();
        for (int i = 0; i < REGIONS.length; i++) {
            if (REGIONS[i].equals(region)) {
                index = i;
            }
        }
        setCountryCode(CODES[index]);
    }

    /** Shows the code and keeps it in the tag. */
    public void setCountryCode(int code) {
        setTag(Integer.valueOf(code));
        setText("+" + code);
    }

    /** Lets the user pick a country; the chosen one's code replaces the current one. */
    public void showCountryList() {
        String[] names = new String[REGIONS.length];
        for (int i = 0; i < REGIONS.length; i++) {
            names[i] = new Locale("", REGIONS[i]).getDisplayCountry() + " (+" + CODES[i] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dgts__choose_country_code)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCountryCode(CODES[which]);
                    }
                })
                .show();
    }
}
