/*
 * Names the notify_list table and its columns as shared string constants. Upgrade15To16 creates
 * this table using copies with the same values.
 */
package net.dorvodex.android.dorvodex.data.source.local.contract;

import android.provider.BaseColumns;

/**
 * Database Contract of NotifyCenter
 */
public final class NotifyCenterPersistenceContract {

    /* Inner class that defines the table contents */
    public static abstract class NotifyEntry implements BaseColumns {
        public static final String TABLE_NAME = "notify_list";

        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESC = "desc";
        public static final String COLUMN_NAME_NOTIFY_JUMP = "notify_jump";
        public static final String COLUMN_NAME_IMG_URL = "img_url";
        /**
         * Stored under the name c_time, which Upgrade15To16 creates as an INTEGER column.
         */
        public static final String COLUMN_NAME_TIME = "c_time";
        public static final String COLUMN_NAME_LINK = "link";
    }
}
