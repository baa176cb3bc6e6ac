// Stand-in for the Facebook Android SDK 3 (not served): only the members this app calls.
package com.facebook;

import android.content.Context;
import android.util.Log;

/** App-install analytics: the activation is only logged. */
public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
