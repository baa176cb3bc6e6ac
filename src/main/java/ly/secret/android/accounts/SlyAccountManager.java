/*
 * Keeps the signed-in user in a private SharedPreferences file as JSON, plus a separate session id
 * entry, and caches the parsed user in memory after the first read. getUser fills the cache
 * lazily, saveUser updates the cache and the disk together, and clear2 empties both. Session
 * lookups read the stored session id first and fall back to the user object.
 */
package ly.secret.android.accounts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieSyncManager;

import ly.secret.android.model.SecretUser;
import ly.secret.android.utils.Util;

// Lightweight in app User Manager, saves user context to disk
// and retrieves them from disk to display and check if user is logged in
public class SlyAccountManager {
    private static SlyAccountManager instance;
    private SecretUser cachedUser;
    private SharedPreferences prefs;

    private SlyAccountManager(Context context) {
        prefs = context.getSharedPreferences("ly.secret.android.account", Context.MODE_PRIVATE);
    }

    /**
     * The first call's context creates the instance and its prefs, and later contexts are ignored.
     * CookieSyncManager is created only on that first call.
     */
    public static SlyAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new SlyAccountManager(context);
            CookieSyncManager.createInstance(context);
        }

        return instance;
    }

    public SecretUser getUser() {
        SecretUser result = null;

        if (cachedUser != null) {
            result = cachedUser;
        } else {
            // On a miss, cachedUser stays null, so the next call reads prefs again.
            String serialized = prefs.getString("key_sly_user", null);
            if (serialized != null) {
                cachedUser = Util.getGson().fromJson(serialized, SecretUser.class);
                result = cachedUser;
            }
        }

        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public boolean saveUser(SecretUser u) {
        // The cache takes the new user before the write, and the method returns true without
        // looking at commit's result.
        cachedUser = u;
        String json = Util.getGson().toJson(u);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_sly_user", json);
        // commit() is chained on the second put, so both keys are written synchronously in one
        // batch.
        editor.putString("key_sly_user_session_id", u.getSessionId()).commit();

        return true;
    }

    public boolean updateUnlinkDisabled(boolean disabled) {
        boolean result = false;

        SecretUser u = getUser();
        // Returns false and saves nothing when no user is stored.
        if (u == null) {
            result = false;
        } else {
            u.setUnlinkDisabled(disabled);
            saveUser(u);
            result = true;
        }

        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public void clear2() {
        cachedUser = null;
        // Clears every key in this preference file, including the session id, not just the user
        // entry.
        prefs.edit().clear().commit();
    }

    public boolean isUnlinkDisabled() {
        SecretUser u = getUser();
        // Having no stored user counts as disabled.
        if (u == null || u.isUnlinkDisabled()) {
            return true;
        }

        return false;
    }

    public String getEmail() {
        SecretUser u = getUser();
        if (u == null) {
            return null;
        } else {
            return u.getEmail();
        }
    }

    public String getPhoneNumber() {
        SecretUser u = getUser();
        if (u == null) {
            return null;
        } else {
            return u.getPhoneNumber();
        }
    }

    public String getUserId() {
        SecretUser u = getUser();
        if (u == null) {
            return null;
        } else {
            return u.getId();
        }
    }

    public String getSessionId() {
        return loadSessionId();
    }

    // Retrieve the SLY user sessionId
    public String loadSessionId() {
        String result = null;

        // The dedicated key wins: if it holds "abc" while the user JSON holds "xyz", the result is
        // "abc".
        result = prefs.getString("key_sly_user_session_id", null);
        if (result != null) {
            return result;
        }

        SecretUser u = getUser();
        if (u == null) {
            result = null;
        } else {
            result = u.getSessionId();
        }

        return result;
    }

    public String getId() {
        return getUserId();
    }

    public boolean hasSession() {
        // Returns true when either source yields a non-null id; an empty string still counts as a
        // session.
        String result = loadSessionId();
        return result != null;
    }
}
