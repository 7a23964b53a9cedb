package cc.calmenix.util;

import android.util.Log;

/**
 * Debug log whose calls carry no arguments: each call logs the calling class, method and line
 * (taken from the stack) at the level its name says, under the tag "calmenix".
 */
public final class DebugLog
{
    private static final String TAG = "calmenix";

    private DebugLog()
    {
    }

    private static void write(int priority, String what)
    {
        if (!Log.isLoggable(TAG, priority) && priority < Log.INFO) {
            return;
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = stack.length > 2
                ? stack[2].getClassName() + "." + stack[2].getMethodName() + ":" + stack[2].getLineNumber()
                : "?";
        Log.println(priority, TAG, what + " " + where);
    }

    public static void verbose()
    {
        write(Log.VERBOSE, "verbose");
    }

    public static void logVerbose()
    {
        write(Log.VERBOSE, "logVerbose");
    }

    public static void trace()
    {
        write(Log.VERBOSE, "trace");
    }

    public static void traceTouch()
    {
        write(Log.VERBOSE, "traceTouch");
    }

    public static void traceSwipe()
    {
        write(Log.VERBOSE, "traceSwipe");
    }

    public static void traceToast()
    {
        write(Log.VERBOSE, "traceToast");
    }

    public static void enter()
    {
        write(Log.VERBOSE, "enter");
    }

    public static void leave()
    {
        write(Log.VERBOSE, "leave");
    }

    public static void logEnter()
    {
        write(Log.VERBOSE, "logEnter");
    }

    public static void logEntry()
    {
        write(Log.VERBOSE, "logEntry");
    }

    public static void stub()
    {
        write(Log.VERBOSE, "stub");
    }

    public static void debug()
    {
        write(Log.DEBUG, "debug");
    }

    public static void logDebug()
    {
        write(Log.DEBUG, "logDebug");
    }

    public static void log()
    {
        write(Log.DEBUG, "log");
    }

    public static void logStep()
    {
        write(Log.DEBUG, "logStep");
    }

    public static void logTask()
    {
        write(Log.DEBUG, "logTask");
    }

    public static void logCallback()
    {
        write(Log.DEBUG, "logCallback");
    }

    public static void logFocus()
    {
        write(Log.DEBUG, "logFocus");
    }

    public static void logLifecycle()
    {
        write(Log.DEBUG, "logLifecycle");
    }

    public static void logNewIntent()
    {
        write(Log.DEBUG, "logNewIntent");
    }

    public static void info()
    {
        write(Log.INFO, "info");
    }

    public static void logInfo()
    {
        write(Log.INFO, "logInfo");
    }

    public static void notice()
    {
        write(Log.INFO, "notice");
    }

    public static void warn()
    {
        write(Log.WARN, "warn");
    }

    public static void logWarning()
    {
        write(Log.WARN, "logWarning");
    }

    public static void logWarn()
    {
        write(Log.WARN, "logWarn");
    }

    public static void logMissingIntent()
    {
        write(Log.WARN, "logMissingIntent");
    }

    public static void error()
    {
        write(Log.ERROR, "error");
    }

    public static void logError()
    {
        write(Log.ERROR, "logError");
    }

    public static void exception()
    {
        write(Log.ERROR, "exception");
    }

    public static void logException()
    {
        write(Log.ERROR, "logException");
    }

    public static void logIoError()
    {
        write(Log.ERROR, "logIoError");
    }

    public static void logFailure()
    {
        write(Log.ERROR, "logFailure");
    }

    public static void fatal()
    {
        write(Log.ERROR, "fatal");
    }
}
