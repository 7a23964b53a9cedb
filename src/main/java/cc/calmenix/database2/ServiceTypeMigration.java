package cc.calmenix.database2;

import android.database.sqlite.SQLiteDatabase;

/** Clears service_type, resets its timer and adds the sequence column. */
public final class ServiceTypeMigration {

    /**
     * The _service timer is reset together with the table clear. The ALTER throws if _seq already
     * exists.
     */
    public static boolean migrate(SQLiteDatabase db) {
        db.execSQL("DELETE FROM service_type;");
        db.execSQL("UPDATE timer_t SET _value='0000-00-00' WHERE _key='_service';");
        db.execSQL("ALTER TABLE service_type ADD COLUMN _seq INTEGER NOT NULL DEFAULT '0';");
        return true;
    }
}
