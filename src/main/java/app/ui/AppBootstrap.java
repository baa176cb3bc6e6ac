package app.ui;

import android.content.Context;

/**
 * Bootstraps the app once.
 */
public class AppBootstrap {
    private static boolean initialized = false;

    /**
     * Runs the steps at most once successfully. After a failure initialized stays false, so the
     * next call repeats every step, including those that already succeeded.
     */
    public static void init(Context applicationContext) {
        try {
            if (initialized) {
                return;
            }

            // Crash reporting is started before every other step.
            CrashReporter.initCrashReporting(applicationContext);

            // Initialize GCM registration.
            GcmRegistry.initRegistry(applicationContext);

            // Initialize the Region Manager singleton.
            RegionManager.getInstance(applicationContext);

            //Initialize the WebView and Facebook Helper.
            LocaleTask.initWebSession(applicationContext);

            // Initialize Localized Strings singleton.
            LocalizedStrings.getInstance(applicationContext);

            // Create the API Client.
            ChatUtils.getApiClient();

            // Create AnalyticsTracker singleton.
            AnalyticsTracker.getInstance(applicationContext);

            // Initialize a component resolved by name at runtime; its own failure is rethrown unwrapped.
            try {
                // Invokes a static method with a Context parameter, so the receiver is null.
                ReflectLoader.loadClass("o.jy").getMethod("\u02ca", Context.class).invoke(null, applicationContext);
            } catch (Throwable e) {
                // For reflective lookup errors getCause() can be null; then the error itself is
                // thrown.
                throw e.getCause() != null ? e.getCause() : e;
            }

            // Setup location manager.
            LocationTracker.getInstance(applicationContext);

            // Get languages taken care of.
            new LocaleTask(applicationContext).execute();

            // Only do this once
            initialized = true;
        } catch (Throwable t) {
            // Checked exceptions escape without being declared or wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
