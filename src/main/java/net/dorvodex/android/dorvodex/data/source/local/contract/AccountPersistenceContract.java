/*
 * Names the np_user table and its columns as string constants, so SQL and ContentValues code
 * elsewhere share a single spelling of each table and column name.
 */
package net.dorvodex.android.dorvodex.data.source.local.contract;

import android.provider.BaseColumns;

/**
 * Database Contract for Account and User Information
 */
public final class AccountPersistenceContract {
    /**
     * Private, so the contract is only used through its static constants and is never
     * instantiated.
     */
    private AccountPersistenceContract() {}

    /* Inner class that defines the table contents */
    public static abstract class AccountEntry implements BaseColumns {
        /**
         * Implementing BaseColumns adds the standard _ID and _COUNT names next to these column
         * constants.
         */
        public static final String TABLE_NAME = "np_user";

        public static final String COLUMN_NAME_REG_ID = "reg_id";
        public static final String COLUMN_NAME_GEAR_ID = "gear_id";
        public static final String COLUMN_NAME_ACCOUNT_NAME = "name";
        public static final String COLUMN_NAME_IS_BIND = "is_bind";
        public static final String COLUMN_NAME_NB = "nb";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_FRIENDS = "friends";
        public static final String COLUMN_NAME_FLOW = "flow";
        public static final String COLUMN_NAME_DATE_FLOW = "date_flow";
        public static final String COLUMN_NAME_END_DATE = "end_date";
        public static final String COLUMN_NAME_ALIAS = "alias";
        public static final String COLUMN_NAME_IS_LOCAL = "is_local";
        public static final String COLUMN_NAME_IS_MANAGER = "is_manager";
    }
}
