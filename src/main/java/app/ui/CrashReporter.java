/*
 * Starts error reporting with reporting enabled and a key read by reflection, then forwards
 * throwables to ErrorReporter.report; AppBootstrap calls initCrashReporting before its other setup
 * steps.
 */
package app.ui;

import android.content.Context;

public class CrashReporter {
    public static void reportError(Throwable throwable) {
        ErrorReporter.report(throwable);
    }

    public static void initCrashReporting(Context context) throws IllegalAccessException, NoSuchFieldException {
        ReportOptions options = new ReportOptions();
        options.setEnabled(true);

        // The reporting key is resolved by field name at runtime.
        String apiKey = (String) ReflectLoader.loadClass("o.ey").getField("\u02b9").get(null);
        ErrorReporter.start(context.getApplicationContext(), apiKey, options);
    }
}
