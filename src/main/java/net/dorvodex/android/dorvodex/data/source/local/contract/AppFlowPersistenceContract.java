package net.dorvodex.android.dorvodex.data.source.local.contract;

import android.provider.BaseColumns;

/**
 * Database Contract for App Flow History Information
 */
public final class AppFlowPersistenceContract {
    private AppFlowPersistenceContract() {}

    /* Inner class that defines the table contents */
    public static abstract class AppFlowEntry implements BaseColumns {
        /**
         * Uses the same column names as ReportFlowEntry but names a separate table, np_appflow.
         */
        public static final String TABLE_NAME = "np_appflow";

        public static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_CELLULAR = "cellular";
        public static final String COLUMN_NAME_WIFI = "wifi";
    }
}
