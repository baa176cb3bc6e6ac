// Stand-in for the Mixpanel Android SDK (served only as an AAR that sends to its own servers): only the members this app calls.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Event analytics. Events are stamped with the distinct id and super properties, as Mixpanel
 * would send them, and written to the log; flush sends nothing.
 */
public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

    private final String token;
    private final JSONObject superProperties = new JSONObject();
    private String distinctId;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    /** One instance per project token; nothing is sent, so a missing token is accepted too. */
    public static MixpanelAPI getInstance(Context context, String token) {
        synchronized (instances) {
            MixpanelAPI instance = instances.get(token);
            if (instance == null) {
                instance = new MixpanelAPI(token);
                instances.put(token, instance);
            }
            return instance;
        }
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception registering super property.", e);
        }
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject();
            for (Iterator<String> keys = superProperties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                event.put(key, superProperties.get(key));
            }
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, properties.get(key));
                }
            }
            event.put("time", System.currentTimeMillis() / 1000);
            if (distinctId != null) {
                event.put("distinct_id", distinctId);
            }
            Log.i(TAG, "track " + eventName + " " + event + " (project " + token + ")");
        } catch (JSONException e) {
            Log.e(TAG, "Exception tracking event " + eventName, e);
        }
    }

    /** Nothing is queued for sending here. */
    public void flush() {
    }
}
