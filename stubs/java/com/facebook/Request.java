// Stand-in for the Facebook Android SDK 3 (not served): only the members this app calls.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * A Graph API request. Only the /me request exists: it answers with the session's own user, or with
 * an error when the session is not open. The callback runs on the main thread.
 */
public class Request {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    /** Receives the user of a /me request. */
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        final GraphUser user;
        final Response response;
        if (session != null && session.isOpened()) {
            final String id = session.getUserId();
            user = new GraphUser() {
                @Override
                public String getId() {
                    return id;
                }
            };
            response = new Response(null);
        } else {
            user = null;
            response = new Response(new FacebookRequestError(190, "An active access token must be used to query information about the current user."));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(user, response);
                }
            }
        });
    }
}
