/*
 * Base of the stores: keeps the shared connection for subclasses and throws
 * IllegalArgumentException when given null.
 */
package cc.calmenix.database2;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
    protected SQLiteDatabase database = null;

    public BaseDao(SQLiteDatabase database) {
        if (database == null) {
            throw new IllegalArgumentException("Must send a valid SQLiteDatabase object-reference");
        }
        this.database = database;
    }



}
