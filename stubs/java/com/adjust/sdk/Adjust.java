// Stand-in for the Adjust SDK 3 (not served): only the members this app calls.
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

/** Install and event attribution: events and session starts are only logged. */
public class Adjust {
    private static final String TAG = "Adjust";

    public static void onResume(Activity activity) {
        Log.d(TAG, "session resumed in " + activity.getClass().getSimpleName());
    }

    public static void onPause() {
        Log.d(TAG, "session paused");
    }

    public static void trackEvent(String eventToken) {
        Log.i(TAG, "event " + eventToken);
    }
}
