// Stand-in for the crash-reporting SDK's entry point (not served): start it, report errors.
package app.ui;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {
    private static boolean started;
    private static boolean enabled;

    public static void start(Context context, String apiKey, ReportOptions options) {
        enabled = options == null || options.isEnabled();
        started = true;
    }

    public static void report(Throwable throwable) {
        if (started && enabled) {
            Log.e("ErrorReporter", "handled exception", throwable);
        }
    }

    public static void report() {
        report(new IllegalStateException("error reported without an exception"));
    }

    public static void onIgnoredError() {
    }
}
