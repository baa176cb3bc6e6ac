// Stand-in for the Bugsnag Android notifier (the served jar has other member names and sends to its own servers): only the members this app calls.
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

/** Error reporting: notified errors are written to the log with the app version. */
public class Bugsnag {
    private static final String TAG = "Bugsnag";
    private static String appVersion;

    public static void register(Context context, String apiKey) {
        Log.d(TAG, "registered");
    }

    /** An on/off notifier setting (its real name is hidden by the app's build); nothing here depends on it. */
    public static void a(boolean enabled) {
    }

    /** The app version reports carry (setAppVersion). */
    public static void a(String version) {
        appVersion = version;
    }

    public static void notify(Throwable exception) {
        Log.w(TAG, "notify (app version " + appVersion + ")", exception);
    }
}
