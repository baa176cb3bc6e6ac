/*
 * Callbacks for two Facebook login outcomes: already logged in, or connect failed.
 */
package app.ui;

public interface FacebookLoginListener {
    void onFacebookAlreadyLoggedIn();

    void onFacebookConnectFailed();
}
