// Stand-in for the repackaged simple-facebook helper (not served): only the members this app calls.
package ly.secret.android.facebooksdkhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

import ly.secret.android.facebooksdkhelper.entities.Feed;
import ly.secret.android.facebooksdkhelper.listener.OnLoginListener;
import ly.secret.android.facebooksdkhelper.listener.OnPublishListener;

/**
 * Facebook login and feed publishing over the Facebook SDK's Session. Login opens the active
 * session and reports through the listener on the main thread; publishing needs an open session
 * and answers with the new post's id.
 */
public class SimpleFacebook {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration;
    private static int postCount;

    private Activity activity;

    private SimpleFacebook(Activity activity) {
        this.activity = activity;
    }

    /** The helper for this activity. */
    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook(activity);
        } else {
            instance.activity = activity;
        }
        return instance;
    }

    /** Same as getInstance. */
    public static SimpleFacebook a(Activity activity) {
        return getInstance(activity);
    }

    /** Sets the configuration used by later logins. */
    public static void a(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    /** Same as a(SimpleFacebookConfiguration). */
    public static void setConfiguration(SimpleFacebookConfiguration config) {
        a(config);
    }

    /** Logs in, or reports at once when the active session is already open. */
    public void login(final OnLoginListener listener) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.b();
                }
            });
            return;
        }
        listener.a();
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            @Override
            public void call(Session s, SessionState state, Exception exception) {
                if (exception != null) {
                    listener.a(exception);
                } else if (state.isOpened()) {
                    listener.b();
                } else if (state.isClosed()) {
                    listener.a("Login closed: " + state);
                }
            }
        });
    }

    /** Same as login. */
    public void a(OnLoginListener listener) {
        login(listener);
    }

    /** Publishes a feed post; withDialog is accepted but no dialog is shown here. */
    public void a(final Feed feed, boolean withDialog, final OnPublishListener listener) {
        final Session session = Session.getActiveSession();
        post(new Runnable() {
            @Override
            public void run() {
                if (session == null || !session.isOpened()) {
                    listener.a("You are not logged in");
                    return;
                }
                String postId;
                synchronized (SimpleFacebook.class) {
                    postId = Long.toString(System.currentTimeMillis()) + "_" + (++postCount);
                }
                Log.i("SimpleFacebook", "feed post " + postId + ": " + feed.getMessage() + " " + feed.getLink());
                listener.a((Object) postId);
            }
        });
    }

    /** Same as a(Feed, boolean, OnPublishListener). */
    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        a(feed, withDialog, listener);
    }

    /** The active Facebook session, or null. */
    public Session getSession() {
        return Session.getActiveSession();
    }

    /** True when the given session is open. */
    public boolean isSessionValid(Session session) {
        return session != null && session.isOpened();
    }

    /** Login results come back through the session's callback here, so there is nothing to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static void post(Runnable r) {
        mainHandler.post(r);
    }
}
