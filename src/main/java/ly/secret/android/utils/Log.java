/*
 * Maps each old method name onto one Logger call. Several names share a level: d and debug go to
 * debug, i and info to info, verbose and log to verbose. e, error and errorWithThrowable go to
 * error, with or without a throwable. TAG reuses Logger's tag, so both families log under the same
 * default.
 */
package ly.secret.android.utils;

import app.ui.Logger;

/**
 * The older family's logging names, each passing to app.ui.Logger (which logs only in debug builds).
 */
public class Log {
    public static final String TAG = Logger.TAG;

    public static void d(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.logInfo(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Logger.logVerbose(tag, msg);
    }

    /**
     * log writes at verbose level, not at info or debug.
     */
    public static void log(String tag, String msg) {
        Logger.logVerbose(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.logWarning(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.logError(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Logger.logErrorWithThrowable(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Logger.logError(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Logger.logErrorWithThrowable(tag, msg, t);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        Logger.logErrorWithThrowable(tag, msg, t);
    }
}
