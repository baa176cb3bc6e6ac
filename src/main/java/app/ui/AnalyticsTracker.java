package app.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

import ly.secret.android.api.SecretApi;
import ly.secret.android.model.Promo;
import ly.secret.android.model.SessionData;

import org.json.JSONObject;

/**
 * Process-wide wrapper over MixpanelAPI, created lazily on first use.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker sInstance;

    /**
     * Not synchronized. The context passed on the first call is the one used.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTracker(context);
        }

        return sInstance;
    }

    private Gson serializer;
    private MixpanelAPI mixpanel;
    private SessionManager dataStore;

    private AnalyticsTracker(Context context) {
        try {
            dataStore = SessionManager.getInstance(context);
            serializer = ChatUtils.getApiClient();
            // Debug and release builds read the project token from different fields.
            mixpanel = MixpanelAPI.getInstance(context, AppConfig.isDebugBuild() ? (String) ReflectLoader.loadClass("o.ey").getField("\u02d1").get(null) : (String) ReflectLoader.loadClass("o.ey").getField("\u0640").get(null));
        } catch (Throwable thrown) {
            // Any failure, checked reflection exceptions included, leaves the constructor
            // unchanged. sInstance then stays null and the next getInstance call tries again.
            throw rethrow(thrown);
        }
    }


    /**
     * Used to resave the current queue
     */
    public void flush() {
        mixpanel.flush();
    }

    /**
     * Associate profile events with an id.
     *
     * @param id The id to associate
     */
    public void identify(final String id) {
        mixpanel.identify(id);
    }

    /**
     * The properties are passed to Mixpanel as given.
     */
    public void track(String eventName, JSONObject properties) {
        mixpanel.track(eventName, properties);
    }

    /**
     * Track an event with only an event name and no properties.
     *
     * @param eventName The name of the event
     */
    public void trackEvent(String eventName) {
        JSONObject properties = new JSONObject();

        // This check only avoids building the log message in non-debug builds.
        if (Logger.isEnabled()) {
            Logger.logVerbose("MixPanel", "Logging event: " + eventName);
        }

        this.track(eventName, properties);
    }

    /**
     * Track an event with a string property.
     *
     * @param eventName The name of the event
     * @param key       The key of the property
     * @param value     The value of the property
     */
    public void trackStringProperty(String eventName, String key, String value) {
        // Capacity 1 because the map holds exactly one entry.
        HashMap<String, Object> properties = new HashMap<String, Object>(1);
        properties.put(key, value);
        this.trackWithProperties(eventName, properties);
    }

    /**
     * Track an event with an integer property.
     *
     * @param eventName The name of the event
     * @param key       The key of the property
     * @param value     The value of the property
     */
    public void trackIntProperty(String eventName, String key, int value) {
        HashMap<String, Object> properties = new HashMap<String, Object>(1);
        properties.put(key, value);
        this.trackWithProperties(eventName, properties);
    }

    /**
     * Track an event with a float property.
     *
     * @param eventName The name of the event
     * @param key       The key of the property
     * @param value     The value of the property
     */
    public void trackFloatProperty(String eventName, String key, float value) {
        HashMap<String, Object> properties = new HashMap<String, Object>(1);
        properties.put(key, value);
        this.trackWithProperties(eventName, properties);
    }

    /**
     * Track an event with a given set of properties.
     *
     * @param eventName  The name of the event
     * @param properties The properties to send with the event
     */
    public void trackWithProperties(final String eventName, HashMap<String, Object> properties) {
        if (Logger.isEnabled()) {
            Logger.logVerbose("MixPanel", "Logging event: " + eventName);

            if ((properties != null) && (properties.size() > 0)) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    Logger.logVerbose("MixPanel", "\t\tWith property: " + entry.getKey() + ": " + entry.getValue());
                }
            }
        }

        // Serialize the map to a JSON string, then parse it back into a JSONObject.
        String params = serializer.toJson(properties);

        // Starts empty so that a parse failure still sends the event, only without properties.
        JSONObject propertiesJson = new JSONObject();
        try {
            propertiesJson = new JSONObject(params);
        } catch (Throwable t) {
            Logger.logError("MixPanel", "Could not parse malformed JSON: " + '"' + params + '"');
        }

        this.track(eventName, propertiesJson);
    }

    public static HashMap<String, Object> promoProperties(Promo promo) {
        String source = "Promo";
        // A null promo, or an empty id or type, is reported as "None".
        String promoId = ((promo != null) && !promo.id.isEmpty()) ? promo.id : "None";
        String promoType = ((promo != null) && !promo.type.isEmpty()) ? promo.type : "None";

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        properties.put("PromoId", promoId);
        properties.put("PromoType", promoType);

        return properties;
    }

    public static HashMap<String, Object> sessionProperties(SessionData sessionData) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("CommentsMade", sessionData.commentsMade);

        // Durations are held in milliseconds and sent in seconds. For example, 2500 becomes 2.5.
        float sessionDuration = ((float) sessionData.sessionDuration) / 1000.0F;
        properties.put("Duration", sessionDuration);

        float lightboxDuration = ((float) sessionData.lightboxDuration) / 1000.0F;
        properties.put("LightboxDuration", lightboxDuration);

        float notificationDuration = ((float) sessionData.notificationDuration) / 1000.0F;
        properties.put("NotificationDuration", notificationDuration);

        properties.put("SecretsRead", sessionData.secretsRead);
        properties.put("SecretsLoved", sessionData.secretsLoved);
        properties.put("UnreadSecretsRead", sessionData.unreadSecretsRead);

        return properties;
    }

    /**
     * Both objects become super properties, so their fields are attached to every later event.
     * Each part is parsed on its own, so malformed stats JSON does not stop the experiments from
     * registering.
     */
    public void registerUserProperties(SecretApi.ClientUserStats stats, SecretApi.ClientExperiments experiments) {
        String params = serializer.toJson(stats);

        try {
            JSONObject propertiesJson = new JSONObject(params);
            mixpanel.registerSuperProperties(propertiesJson);
        } catch (Throwable t) {
            Logger.logError("MixPanel", "Could not parse malformed JSON: " + '"' + params + '"');
        }

        params = serializer.toJson(experiments);

        try {
            JSONObject propertiesJson = new JSONObject(params);
            mixpanel.registerSuperProperties(propertiesJson);
        } catch (Throwable t) {
            Logger.logError("MixPanel", "Could not parse malformed JSON: " + '"' + params + '"');
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged without a
        // throws clause. The RuntimeException return type lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }
}
