/*
 * Writes leveled output to the Android log. Levels run from 0, the most severe, to 7. print drops
 * any level above sLevel, which starts at LEVEL_INFO, so debug calls print nothing by default.
 * Each helper method fixes a level and forwards to print.
 */
package net.dorvodex.android.sdk;

class Log {

    public static int LEVEL_EMERGENCY = 0;
    public static int LEVEL_ALERT = 1;
    public static int LEVEL_CRITICAL = 2;
    public static int LEVEL_ERROR = 3;
    public static int LEVEL_WARNING = 4;
    public static int LEVEL_NOTICE = 5;
    public static int LEVEL_INFO = 6;
    public static int LEVEL_DEBUG = 7;

    private static int sLevel = LEVEL_INFO;

    public static void print(int level, Object... objs) {
        if (level > sLevel) {
            return;
        }

        String line = "";
        for (Object obj : objs) {
            if (obj != null) {
                // Null items are skipped, and each kept item adds a trailing space.
                line += obj.toString() + " ";
            }
        }

        String category;
        try {
            // On Android, index 4 skips the stack-trace frames, print and the level helper. The
            // tag therefore names the helper's caller as File@method:line. Any failure here is
            // swallowed and nothing is logged.
            StackTraceElement el = Thread.currentThread().getStackTrace()[4];
            category = el.getFileName().split("\\.")[0] + "@" + el.getMethodName() + ":" + el.getLineNumber();
            // Every level is sent through android.util.Log.d.
            android.util.Log.d(category, line);
        } catch (Exception e) {
        }


    }

    public static void debug(Object... objs) {
        print(LEVEL_DEBUG, objs);
    }

    public static void info(Object... objs) {
        print(LEVEL_INFO, objs);
    }

    public static void notice(Object... objs) {
        print(LEVEL_NOTICE, objs);
    }

    public static void warning(Object... objs) {
        print(LEVEL_WARNING, objs);
    }

    public static void error(Object... objs) {
        print(LEVEL_ERROR, objs);
    }

    public static void critical(Object... objs) {
        print(LEVEL_CRITICAL, objs);
    }

    public static void alert(Object... objs) {
        print(LEVEL_ALERT, objs);
    }

    public static void emergency(Object... objs) {
        print(LEVEL_EMERGENCY, objs);
    }
}
