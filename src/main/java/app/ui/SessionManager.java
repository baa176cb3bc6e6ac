package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ly.secret.android.model.SecretUser;

/**
 * Keeps the signed-in user that SlyService saves from the server's CurrentUser (login, signup,
 * auth, hello, tickle) in its own SharedPreferences file. The user id the server gave is the
 * token that marks this install as logged in; the session id travels as X-Whispr-Sid.
 */
public class SessionManager {

    private static final String PREFS_NAME = "ly.secret.android.session";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_SESSION_ID = "key_session_id";
    private static final String KEY_EMAIL = "key_email";
    private static final String KEY_PHONE = "key_phone";
    private static final String KEY_FACEBOOK_ID = "key_facebook_id";
    private static final String KEY_FRIEND_COUNT = "key_friend_count";
    private static final String KEY_ACCOUNT_VERIFIED = "key_account_verified";

    private static SessionManager sInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SessionManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A null user changes nothing.
     */
    public void saveUser(SecretUser user) {
        if (user == null) {
            return;
        }
        prefs.edit()
             .putString(KEY_USER_ID, user.Id)
             .putString(KEY_SESSION_ID, user.SessionId)
             .putString(KEY_EMAIL, user.Email)
             .putString(KEY_PHONE, user.PhoneNumber)
             .putString(KEY_FACEBOOK_ID, user.FacebookId)
             .putInt(KEY_FRIEND_COUNT, user.friendCount)
             .putBoolean(KEY_ACCOUNT_VERIFIED, user.getAccountVerified())
             .commit();
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, null);
    }

    public String getToken() {
        return getUserId();
    }

    public String getSid() {
        return prefs.getString(KEY_SESSION_ID, null);
    }

    public String getUserIdentity() {
        return getUserId();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isSessionActive() {
        return isLoggedIn() && !TextUtils.isEmpty(getSid());
    }

    public void setAccountVerified(boolean verified) {
        prefs.edit().putBoolean(KEY_ACCOUNT_VERIFIED, verified).commit();
    }

    public boolean isAccountVerified() {
        return prefs.getBoolean(KEY_ACCOUNT_VERIFIED, false);
    }

    public void setFacebookId(String facebookId) {
        prefs.edit().putString(KEY_FACEBOOK_ID, facebookId).commit();
    }

    public boolean isFacebookConnected() {
        return !TextUtils.isEmpty(prefs.getString(KEY_FACEBOOK_ID, null));
    }

    public void setFriendCount(int count) {
        prefs.edit().putInt(KEY_FRIEND_COUNT, count).commit();
    }

    public int getFriendCount() {
        return prefs.getInt(KEY_FRIEND_COUNT, 0);
    }

    /**
     * The push registration id GcmRegistry stored.
     */
    public String getRegistrationId() {
        return GcmRegistry.getStoredRegistrationId(context);
    }

    /**
     * Drops what belonged to the previous session (session id, verification, Facebook link,
     * friend count) and keeps the user id; HELLO calls this right after saving the new user.
     */
    public void clear() {
        prefs.edit()
             .remove(KEY_SESSION_ID)
             .remove(KEY_ACCOUNT_VERIFIED)
             .remove(KEY_FACEBOOK_ID)
             .remove(KEY_FRIEND_COUNT)
             .commit();
    }

    /**
     * Forgets the user entirely.
     */
    public void logout() {
        prefs.edit().clear().commit();
    }
}
