package net.dorvodex.android.dorvodex.data.source.local.contract;

import android.provider.BaseColumns;

/**
 * Database Contract for HTTP response Cache
 */
public final class CachePersistenceContract {
    private CachePersistenceContract() {}

    /* Inner class that defines the table contents */
    public static abstract class CacheEntry implements BaseColumns {
        /**
         * Each cached response is one row, found by COLUMN_NAME_KEY, with its updated and expires
         * values beside it.
         */
        public static final String TABLE_NAME = "np_cache";

        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_UPDATED = "updated";
        public static final String COLUMN_NAME_EXPIRES = "expires";
    }
}
