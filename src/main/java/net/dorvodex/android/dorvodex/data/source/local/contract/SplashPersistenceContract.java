/*
 * Names the splash_info table and its columns as shared string constants. Upgrade15To16 creates
 * the table from private copies with the same values.
 */
package net.dorvodex.android.dorvodex.data.source.local.contract;

import android.provider.BaseColumns;

/**
 * Database Contract for Splash
 */
public final class SplashPersistenceContract {
    private SplashPersistenceContract() {
    }

    public static abstract class SplashEntry implements BaseColumns {
        public static final String TABLE_NAME = "splash_info";

        public static final String COLUMN_NAME_SPLASH_PROJECT_ID = "project_id";
        /**
         * The constant's name and the stored column name differ, and queries see only the string
         * value, article_url.
         */
        public static final String COLUMN_NAME_SPLASH_DOWN_URL = "article_url";
        public static final String COLUMN_NAME_SPLASH_SHOW_TIME = "show_time";
        public static final String COLUMN_NAME_SPLASH_SHOW_NUM = "show_num";
        public static final String COLUMN_NAME_SPLASH_VERSION = "version";
        public static final String COLUMN_NAME_SPLASH_IS_PASS = "is_pass";
        public static final String COLUMN_NAME_SPLASH_GO_TO_URL = "goto_url";
    }
}
