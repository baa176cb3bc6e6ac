/*
 * Gates every Android log call behind one flag, so nothing is written through these helpers unless
 * the build is a debug build. Each method forwards to the matching android.util.Log level, with or
 * without a throwable, and logCode adds a numeric prefix under the shared default tag.
 */
package app.ui;

import android.util.Log;

public class Logger {
    public static String TAG = "Secret";
    /**
     * Evaluated once when the class initializes; nothing shown reassigns it, so the gate stays
     * fixed for the life of the process.
     */
    private static boolean DEBUG_ENABLED = AppConfig.isDebugBuild();

    public static boolean isEnabled() {
        return DEBUG_ENABLED;
    }

    /**
     * The TAG parameter shadows the static field, so every method here logs under the caller's
     * tag; only logCode falls back to the static TAG.
     */
    public static void logDebug(String TAG, String string) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, string);
        }
    }

    public static void logDebugWithThrowable(String TAG, String string,
                                             Throwable throwable) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, string, throwable);
        }
    }

    public static void logInfo(String TAG, String string) {
        if (DEBUG_ENABLED) {
            Log.i(TAG, string);
        }
    }

    public static void logInfoWithThrowable(String TAG, String string,
                                            Throwable throwable) {
        if (DEBUG_ENABLED) {
            Log.i(TAG, string, throwable);
        }
    }

    public static void logError(String TAG, String string) {
        if (DEBUG_ENABLED) {
            Log.e(TAG, string);
        }
    }

    public static void logErrorWithThrowable(String TAG, String string,
                                             Throwable throwable) {
        if (DEBUG_ENABLED) {
            Log.e(TAG, string, throwable);
        }
    }

    public static void logVerbose(String TAG, String string) {
        if (DEBUG_ENABLED) {
            Log.v(TAG, string);
        }
    }

    public static void logVerboseWithThrowable(String TAG, String string,
                                               Throwable throwable) {
        if (DEBUG_ENABLED) {
            Log.v(TAG, string, throwable);
        }
    }

    public static void logWarning(String TAG, String string) {
        if (DEBUG_ENABLED) {
            Log.w(TAG, string);
        }
    }

    public static void logWarningWithThrowable(String TAG, String string,
                                               Throwable throwable) {
        if (DEBUG_ENABLED) {
            Log.w(TAG, string, throwable);
        }
    }

    /**
     * Logs the given string at ERROR level with a TAG of "Secret".
     *
     * @param code  The numeric TAG of the context of this event.
     * @param error The error message.
     */
    public static void logCode(int code, String error) {
        // For code 7 and error "timeout" the message is "7: timeout", and like any other logError
        // call it is dropped when debug logging is off.
        logError(TAG, code + ": " + error);
    }
}
