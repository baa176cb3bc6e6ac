/*
 * Holds app-wide constants: strings used as preference keys, storage keys, setting identifiers and
 * header names, compile-time boolean switches, and a few mutable static fields that carry session
 * state. The final constants are fixed at build time. The non-final statics can be reassigned from
 * anywhere in the process, so every reader sees whatever value was written last.
 */
package ly.secret.android;

import ly.secret.android.api.SecretService;

/**
 * App wide constants for session / state information that is important to track.
 */
public class Constants {
    public static final String I18N_FLAG_URL = "https://cdn.example/_/in/";
    /**
     * Each boolean switch is a final compile-time constant, so code that branches on it is fixed
     * when compiled, and changing one needs a rebuild.
     */
    public static final boolean I18N_ENABLED = true;
    public static final boolean AE2_ENABLED = true;
    public static final boolean USE_FACEBOOK_LOCAL_KEY = false;
    public static final boolean FORCE_DISPLAY_RATE_APP = false;
    public static final String LOG_TAG = "AnonApp";
    /**
     * Setting identifiers use two prefixes, SETTING_ and SETTINGS_, so callers must use the exact
     * constant name.
     */
    public static final String SETTING_MANAGE_ACCOUNT = "manage_account";
    public static final String SETTING_LOGOUT = "logout";
    public static final String SETTING_ATTRIBUTION = "attribution";
    public static final String SETTING_UNLINK_POST = "unlink_posts";
    public static final String SETTINGS_PRIVACY = "privacy";
    public static final String SETTINGS_TOS = "tos";

    // 0.1 --> 10%
    public static final float MENU_TRIGGER_SCREEN_RATIO = 0.1f;

    /**
     * These are boxed Integers and are not final, so they can be reassigned at runtime; unboxing
     * either one after it has been set to null throws NullPointerException.
     */
    public static Integer IMAGE_WIDTH = 640;
    public static Integer IMAGE_HEIGHT = 640;

    /**
     * Neither field has an initial value, so both stay null until something assigns them, and
     * readers must handle null.
     */
    public static SecretService.ClientExperiments USER_EXPERIMENTS;
    public static SecretService.ClientUserStats USER_STATISTICS;

    /**
     * volatile makes a write from one thread visible to reads on other threads. A read-then-write
     * update is still not atomic: two threads running USER_FRIENDS++ at the same time can lose one
     * increment. STATUS_ID starts as an empty string, not null.
     */
    public static volatile String STATUS_ID = "";

    public static volatile int USER_FRIENDS = 0;

    public static final String CLIENT_ID = "Android/6";

    /**
     * Each storage key's value equals its own identifier.
     */
    public static final String ALL_CONTACTS_HASH = "ALL_CONTACTS_HASH";

    public static final String PREF_DEVICE_ID = "device_id";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";

    /**
     * There is one continuation key for each feed (main, beyond and friend), so each feed's
     * position is stored separately.
     */
    public static final String MAIN_CONTINUATION = "MAIN_CONTINUATION";
    public static final String BEYOND_CONTINUATION = "BEYOND_CONTINUATION";
    public static final String FRIEND_CONTINUATION = "FRIEND_CONTINUATION";

    public static final String USER = "USER";
    public static final String POST = "POST";
    public static final String PENDING_POST = "PENDING_POST";
    public static final String SECRETS = "SECRETS";
    public static final String SECRETS_POSTED = "SECRETS_POSTED";

    /**
     * These header name strings live here so every request site uses the same spelling.
     */
    public static final String APP_ID_HEADER = "X-App-Id";
    public static final String CLIENT_HEADER = "X-Client";
    public static final String ENC_HEADER = "X-Secret-Enc";
    public static final String SID_HEADER = "X-Whispr-Sid";

    /**
     * A key's stored string does not always match its constant name; for example,
     * PREF_OVERLAY_CURRENT_DELAY_FRIEND stores under pref_current_friend_retry. Renaming a
     * constant keeps saved data readable, but changing its string value makes previously saved
     * values unreachable.
     */
    public static final String PREF_LANGUAGE_DEBUG = "lang_debug";
    public static final String PREF_LANGUAGE_DEBUG_ENABLED = "lang_debug_enabled";
    public static final String PREF_OVERLAY_EXPLORE = "prev_overlay_explore";
    public static final String PREF_OVERLAY_EXPLORE_RETRY = "prev_overlay_explore_retry";
    public static final String PREF_OVERLAY_FRIEND = "prev_overlay_friend";
    public static final String PREF_OVERLAY_FRIEND_RETRY = "prev_overlay_friend_retry";
    public static final String PREF_OVERLAY_CURRENT_DELAY_FRIEND = "pref_current_friend_retry";
    public static final String PREF_POST_TYPE_ARRAY = "pref_post_type_array";
    public static final String PREF_SYNC_CONTACTS = "pref_sync_contacts";
    public static final String PREF_NOTIFICATIONS_ON = "pref_system_notifications_enabled";

    /**
     * These keys hold three notification JSON values and a frequency throttle.
     */
    public static final String PREF_NOTIFICATION_SECRET_OR_STREAM_JSON =
        "pref_notif_secret_or_stream";
    public static final String PREF_NOTIFICATION_SECRET_OR_NOTIFS_JSON =
        "pref_notif_secret_or_notifs";
    public static final String PREF_NOTIFICATION_STREAM_ONLY_JSON = "pref_notif_stream_only";
    public static final String PREF_NOTIFICATION_FREQUENCY_THROTTLE = "pref_throttle";

    public static final String PREF_APP_RUNNING = "pref_app_running";
    /**
     * The unread count is kept under three separate keys, for the server, local and badge counts.
     */
    public static final String PREF_UNREAD_COUNT_SERVER = "pref_notif_unread_count_server";
    public static final String PREF_UNREAD_COUNT_LOCAL = "pref_notif_unread_count";
    public static final String PREF_UNREAD_COUNT_BADGE = "pref_notif_unread_count_badge";
    public static final String PREF_NOTIFICATION_PENDING_COUNT = "pref_notif_pending";
    public static final String PREF_LAST_ITEM_CIRCLE = "pref_last_item_circle";
    public static final String PREF_LAST_ITEM_BEYOND = "pref_last_item_beyond";

    public static final String PREF_LAST_ITEM_OFFSET_CIRCLE = "pref_last_item_offset_circle";
    public static final String PREF_LAST_ITEM_OFFSET_BEYOND = "pref_last_item_offset_beyond";
    public static final String PREF_DEN_NAME = "pref_den_name";
    public static final String PREF_DEN_TAG = "pref_den_tag";
    public static final String PREF_LAST_PULL_FEED = "pref_last_pull_feed";
    public static final String PREF_LAST_LOCATION_REQUEST = "pref_last_location_request";
    public static final String PREF_LAST_FEED = "pref_last_feed";
    public static final String PREF_SYSTEM_ONLY_NOTIFS = "pref_system_only_notifs";
}
