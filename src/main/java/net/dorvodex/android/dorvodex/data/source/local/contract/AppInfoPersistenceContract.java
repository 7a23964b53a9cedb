/*
 * Names the np_app table and its columns as shared string constants for the stored app records.
 */
package net.dorvodex.android.dorvodex.data.source.local.contract;

import android.provider.BaseColumns;

/**
 * Database Contract for App Information
 */
public final class AppInfoPersistenceContract {
    private AppInfoPersistenceContract() {}

    /* Inner class that defines the table contents */
    public static abstract class AppEntry implements BaseColumns {
        public static final String TABLE_NAME = "np_app";

        public static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
        public static final String COLUMN_NAME_APP_NAME = "app_name";
        public static final String COLUMN_NAME_APP_UID = "app_uid";
        /**
         * The constant's name and the stored column name differ here, and SQL sees only the string
         * value, is_advice.
         */
        public static final String COLUMN_NAME_RECOMMEND = "is_advice";
        public static final String COLUMN_NAME_ON_BLACK_LIST = "is_on_black_list";
        public static final String COLUMN_NAME_BOOST = "is_boost";
    }
}
