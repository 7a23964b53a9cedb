/*
 * Records one app's cellular and Wi-Fi usage for a single day. The day can be set or read either
 * as a Date or as an eight-digit yyyyMMdd integer; both conversions use the same pattern and a
 * fixed locale, so the two forms round-trip.
 */
package net.dorvodex.android.dorvodex.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实体类，用来记录每一个APP的流量消耗情况
 */
public class AppFlow {

    private String packageName;

    private Date date;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats the date as year, month and day digits and parses them as an int, so later days give
     * larger numbers.
     */
    public int getDateInt() {
        String dateStr = "";
        if (date != null) {
            // The locale is fixed, so the digits do not depend on the device language.
            DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            dateStr = df.format(date);
        }
        return Integer.valueOf(dateStr);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Any parse failure is swallowed and leaves date set to null, which replaces any earlier
     * value.
     */
    public void setDate(int dateInteger) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = null;

        try {
            date = df.parse(String.valueOf(dateInteger));
        } catch (Exception e) {
        }
        this.date = date;
    }

    /**
     * The capital C differs from wifi, but the getter and setter wrap it normally.
     */
    private long Cellular;

    public long getCellular() {
        return Cellular;
    }

    public void setCellular(long cellular) {
        Cellular = cellular;
    }

    public long getWifi() {
        return wifi;
    }

    public void setWifi(long wifi) {
        this.wifi = wifi;
    }

    private long wifi;

}
