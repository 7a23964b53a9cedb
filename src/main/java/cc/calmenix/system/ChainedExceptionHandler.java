/*
 * Serves as the default uncaught-exception handler set by CrashHandler.install: each exception is
 * first logged by handleCrash, then passed on to the handler that was default before install,
 * unless that handler is a CrashHandler.
 */
package cc.calmenix.system;

final class ChainedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private CrashHandler crashHandler;

    ChainedExceptionHandler(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        crashHandler.handleCrash(t, e);

        if (crashHandler.defaultHandler != null) {
            if (!(crashHandler.defaultHandler instanceof CrashHandler))
                crashHandler.defaultHandler.uncaughtException(t, e);
        }
    }
}
