/*
 * Wraps the AnalyticsTracker in a single instance that is created by the first getInstance call.
 * Each tracking method passes its arguments straight on; trackError adds a fixed property key.
 * promoProperties is static and needs no instance.
 */
package ly.secret.android.utils;

import android.content.Context;

import java.util.HashMap;

import app.ui.AnalyticsTracker;
import ly.secret.android.model.Promo;

/**
 * The older family's analytics names, each passing to app.ui.AnalyticsTracker.
 */
public class MixPanel {
    private static MixPanel sInstance;
    /**
     * Taken from the context given on the first getInstance call and kept for the life of the
     * process.
     */
    private final AnalyticsTracker tracker;

    private MixPanel(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    public static MixPanel getInstance(Context context) {
        // Later calls return the existing instance, whatever context they pass.
        if (sInstance == null) {
            sInstance = new MixPanel(AnalyticsTracker.getInstance(context));
        }

        return sInstance;
    }

    public static HashMap<String, Object> promoProperties(Promo promo) {
        return AnalyticsTracker.promoProperties(promo);
    }

    public void logEvent(String eventName) {
        tracker.trackEvent(eventName);
    }

    public void trackWithStringProperty(String eventName, String key, String value) {
        tracker.trackStringProperty(eventName, key, value);
    }

    public void trackWithIntProperty(String eventName, String key, int value) {
        tracker.trackIntProperty(eventName, key, value);
    }

    public void trackWithProperties(String eventName, HashMap<String, Object> properties) {
        tracker.trackWithProperties(eventName, properties);
    }

    /**
     * The message goes under the "Error" key, as the Facebook error events send it.
     */
    public void trackError(String eventName, String message) {
        tracker.trackStringProperty(eventName, "Error", message);
    }
}
