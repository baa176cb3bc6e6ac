package ly.secret.android.ui;

/**
 * Told when a Facebook login attempt started from a screen has ended, whatever its outcome, so the
 * screen can restore its Facebook button.
 */
public interface FacebookConnectListener {
    void onFacebookConnectFinished();
}
