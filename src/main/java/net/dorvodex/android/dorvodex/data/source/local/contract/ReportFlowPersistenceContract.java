package net.dorvodex.android.dorvodex.data.source.local.contract;

import android.provider.BaseColumns;

/**
 * Database Contract for App Flow History Report Information
 */
public final class ReportFlowPersistenceContract {
    private ReportFlowPersistenceContract() {}

    /* Inner class that defines the table contents */
    public static abstract class ReportFlowEntry implements BaseColumns {
        /**
         * Shares column names with AppFlowEntry but names a separate table, np_reportflow.
         */
        public static final String TABLE_NAME = "np_reportflow";

        public static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_CELLULAR = "cellular";
        public static final String COLUMN_NAME_WIFI = "wifi";
    }
}
