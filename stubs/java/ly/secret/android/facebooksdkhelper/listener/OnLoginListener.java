// Stand-in for the repackaged simple-facebook helper (not served): only the members this app calls.
package ly.secret.android.facebooksdkhelper.listener;

import ly.secret.android.facebooksdkhelper.Permission;

/**
 * Login callbacks. The helper calls the short names; an implementation may override either the
 * short name or the readable name beside it (the app uses both), and the short name's default
 * passes on to the readable one.
 */
public interface OnLoginListener {
    /** Login started. */
    default void a() {
        onLoading();
    }

    /** Logged in. */
    default void b() {
        onLoggedIn();
    }

    /** Login failed with a reason. */
    default void a(String reason) {
        onSignupFailed(reason);
    }

    /** Login failed with an exception. */
    default void a(Throwable throwable) {
        onLoginError(throwable);
    }

    /** A permission was not granted. */
    default void a(Permission.Type type) {
        onPermissionDenied(type);
    }

    default void onLoading() {
    }

    default void onLoggedIn() {
    }

    default void onSignupFailed(String reason) {
    }

    default void onLoginError(Throwable throwable) {
    }

    default void onPermissionDenied(Permission.Type type) {
    }
}
