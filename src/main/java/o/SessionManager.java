package o;

import android.content.Context;

/**
 * The session store as the older SecretService requests reach it: one shared instance whose sid is
 * the session app.ui.SessionManager keeps.
 */
public class SessionManager {

    public static SessionManager instance;

    private final Context context;

    public SessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getSid() {
        return app.ui.SessionManager.getInstance(context).getSid();
    }
}
