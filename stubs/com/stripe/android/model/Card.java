// Stand-in for the Stripe Android SDK (com.stripe.android.model): card details, with the SDK's card rules
// (Luhn check and length per brand, expiry month not past, CVC length per brand).
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public String getNumber() {
        return number;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        return isValidNumber(number);
    }

    public boolean validateExpiryDate() {
        return isValidExpiry(expMonth, expYear, Calendar.getInstance());
    }

    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d+")) {
            return false;
        }
        if (isAmex(number)) {
            return cvc.length() == 3 || cvc.length() == 4;
        }
        return cvc.length() == 3;
    }

    static boolean isAmex(String number) {
        return number != null && (number.startsWith("34") || number.startsWith("37"));
    }

    static boolean isDinersClub(String number) {
        return number != null && (number.matches("30[0-59].*") || number.startsWith("36")
                || number.startsWith("38") || number.startsWith("39"));
    }

    /** Digits only, passing the Luhn check, 15 long for American Express, 14 for Diners Club, 16 otherwise. */
    public static boolean isValidNumber(String number) {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        int expected = isAmex(number) ? 15 : isDinersClub(number) ? 14 : 16;
        return number.length() == expected && passesLuhn(number);
    }

    static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /** A month 1-12 and a year (two digits mean 20xx) not before the current month. */
    static boolean isValidExpiry(Integer month, Integer year, Calendar now) {
        if (month == null || year == null || month < 1 || month > 12) {
            return false;
        }
        int fullYear = year < 100 ? year + 2000 : year;
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        return fullYear > nowYear || (fullYear == nowYear && month >= nowMonth);
    }
}
