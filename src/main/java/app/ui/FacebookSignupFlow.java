/*
 * Reacts to the Facebook helper's login callbacks for a single signup or login attempt. With an
 * open session it reads the token and expiry and sends an asynchronous Graph "me" request, whose
 * FacebookMeCallback finishes the login through AppController. With no open session it asks for
 * one to be opened and returns; the status callback on that path takes no action. Failure
 * callbacks log the error, record it in analytics, notify the listener if one is set and, unless
 * errors are suppressed, show a long toast.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Session;

import java.util.Date;

import ly.secret.android.R;
import ly.secret.android.facebooksdkhelper.Permission;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;

/**
 * Signup flow for Facebook. Handles the Facebook specific flow, that
 * includes calling the FB API to get the user ID and passing the Facebook information
 * on to the login call.
 */
final class FacebookSignupFlow implements FacebookSignupFactory.FacebookSignupCallback {
    final SimpleFacebook helper;
    final AppController appController;
    /**
     * Passed on to loginUser as the new-user flag; set from the factory's isSuggest argument.
     */
    final boolean isNewUser;
    final Activity activity;
    final String source;
    final FacebookLoginListener loginListener;
    /**
     * When true, failures still reach the listener and analytics but show no toast.
     */
    final boolean suppressErrors;

    FacebookSignupFlow(SimpleFacebook helper,
                       AppController controller,
                       boolean isNewUser,
                       Activity activity,
                       String source,
                       FacebookLoginListener loginListener,
                       boolean suppressErrors) {
        this.helper = helper;
        this.appController = controller;
        this.isNewUser = isNewUser;
        this.activity = activity;
        this.source = source;
        this.loginListener = loginListener;
        this.suppressErrors = suppressErrors;
    }

    @Override
    public void onLoading() {
        Logger.logVerbose("FacebookSignup", "Loading");
    }

    @Override
    public void onLoggedIn() {
        Logger.logInfo("FacebookSignup", "Logged in");

        Session session = Session.getActiveSession();

        // Without an open active session there is no token to send, so an open is requested with
        // login UI allowed and this call ends; the status callback given here ignores every
        // change.
        if (session == null || !session.isOpened()) {
            Session.openActiveSession(activity, true, new FacebookSessionCallback(this));
            return;
        }
        // Token and expiry come from the helper's session, while the request below uses the active
        // session checked above.
        final String facebookToken = helper.getSession().getAccessToken();

        long expiration = 0L;
        Date expiresDate = helper.getSession().getExpirationDate();
        if (expiresDate != null) {
            // Converts milliseconds to whole seconds, for example 1500000000999 ms gives
            // 1500000000; with no expiry date the value stays 0.
            expiration = expiresDate.getTime() / 1000L;
        }

        Request.newMeRequest(session, new FacebookMeCallback(this, session, facebookToken, expiration))
                .executeAsync();

    }

    @Override
    public void onAlreadyLoggedIn() {
        // Requires a non-null loginListener, since unlike the failure callbacks this path does not
        // check it and would throw NullPointerException.
        loginListener.onFacebookAlreadyLoggedIn();

    }

    @Override
    public void onPermissionDenied(final Permission.Type type) {
        AnalyticsTracker.getInstance(activity).trackStringProperty("Connect Facebook Error", "Error", "Did not accept permissions.");
        if (loginListener != null) {
            loginListener.onFacebookConnectFailed();
        }
        Logger.logVerbose("FacebookSignup", "Did not accept permissions.");
    }

    @Override
    public void onLoginError(Throwable e) {
        Logger.logErrorWithThrowable("FacebookSignup", "Login Failed", e);
        if (loginListener != null) {
            loginListener.onFacebookConnectFailed();
        }
        AnalyticsTracker.getInstance(activity).trackStringProperty("Connect Facebook Error", "Error", "Login failed, exception caught.");
        if (!suppressErrors) {
            Toast.makeText(activity, R.string.api_error_50x, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSignupFailed(String error) {
        Logger.logVerbose("FacebookSignup", "Signup failed : " + error);
        AnalyticsTracker.getInstance(activity).trackStringProperty("Connect Facebook Error", "Error", error);
        if (loginListener != null) {
            loginListener.onFacebookConnectFailed();
        }
        if (!suppressErrors) {
            Toast.makeText(activity, R.string.api_error_50x, Toast.LENGTH_LONG).show();
        }
    }
}
