/*
 * Performs the schema step from version 14 to 15. It only deletes the host_api row from the
 * np_settings key/value table and leaves the table and its other rows in place.
 */
package net.dorvodex.android.dorvodex.data.source.local.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Upgrade database from ver. 14 to 15
 */
public class Upgrade14To15 {
    private static final String TABLE_SETTINGS_KEY_HOST_API = "host_api";

    public static void upgrade(SQLiteDatabase database) {
        Upgrade14To15 upgrade = new Upgrade14To15();
        upgrade.deleteHosts(database);
    }

    private void deleteHosts(SQLiteDatabase database) {
        // The key is bound through the ? argument, not concatenated into the SQL. If no row has
        // that key, the delete removes nothing.
        String whereClause = SettingsEntry.COLUMN_NAME_KEY + "=?";
        database.delete(SettingsEntry.TABLE_NAME, whereClause, new String[]{ TABLE_SETTINGS_KEY_HOST_API });
    }

    private abstract class SettingsEntry implements BaseColumns {
        public static final String TABLE_NAME = "np_settings";

        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_VALUE = "value";
    }
}
