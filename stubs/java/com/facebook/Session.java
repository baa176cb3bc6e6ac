// Stand-in for the Facebook Android SDK 3 (not served): only the members this app calls.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Date;

/**
 * A Facebook login session. There is no Facebook here: opening a session succeeds at once with the
 * access token "stand-in" and a Facebook user id made once per install and kept in preferences, so
 * the app's own connect flow goes on to its server call. Callbacks arrive on the main thread.
 */
public class Session {
    static final String ACCESS_TOKEN = "stand-in";
    private static final String PREFS = "facebook_stand_in";
    private static final String KEY_USER_ID = "user_id";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static Session activeSession;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String userId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;

    private Session(Context context) {
        this.userId = userIdFor(context.getApplicationContext());
    }

    /** Called when the session's state changes. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    /**
     * Opens a new active session (closing the previous one) and reports OPENED to the callback on
     * the main thread.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session(activity);
        synchronized (Session.class) {
            if (activeSession != null && activeSession != session) {
                activeSession.close();
            }
            activeSession = session;
        }
        session.state = SessionState.OPENING;
        session.accessToken = ACCESS_TOKEN;
        session.expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        session.state = SessionState.OPENED;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(session, session.state, null);
                }
            });
        }
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    /** The token while the session is open, else null. */
    public String getAccessToken() {
        return isOpened() ? accessToken : null;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void close() {
        state = SessionState.CLOSED;
        accessToken = null;
        synchronized (Session.class) {
            if (activeSession == this) {
                activeSession = null;
            }
        }
    }

    String getUserId() {
        return userId;
    }

    private static String userIdFor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_USER_ID, null);
        if (id == null) {
            // A 15-digit number, the shape of a Facebook user id.
            long n = 100000000000000L + (long) (new SecureRandom().nextDouble() * 899999999999999L);
            id = Long.toString(n);
            prefs.edit().putString(KEY_USER_ID, id).commit();
        }
        return id;
    }
}
