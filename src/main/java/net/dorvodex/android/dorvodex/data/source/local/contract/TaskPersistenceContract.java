package net.dorvodex.android.dorvodex.data.source.local.contract;

import android.provider.BaseColumns;

/**
 * Database Contract for Task Information
 */
public final class TaskPersistenceContract {
    private TaskPersistenceContract() {}

    /* Inner class that defines the table contents */
    public static abstract class TaskEntry implements BaseColumns {
        /**
         * Task rows are keyed by task_id, with completed and conducted flags per task.
         */
        public static final String TABLE_NAME = "np_task";

        public static final String COLUMN_NAME_TASK_ID = "task_id";
        public static final String COLUMN_NAME_COMPLETED = "completed";
        public static final String COLUMN_NAME_CONDUCTED = "conducted";
    }
}
