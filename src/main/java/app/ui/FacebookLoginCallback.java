/*
 * Login listener for the Facebook share flow of a ShareDialogHelper. Once login succeeds, it
 * builds a Feed from the host's shareText and shareUrl and publishes it through the host's
 * facebookHelper, with host.shareCallback receiving the outcome. A login error is logged and shown
 * to the user as a toast. Loading, cancel and signup-failure events do nothing.
 */
package app.ui;

import android.widget.Toast;

import ly.secret.android.facebooksdkhelper.entities.Feed;
import ly.secret.android.facebooksdkhelper.listener.OnLoginListener;

class FacebookLoginCallback implements OnLoginListener {

    final ShareDialogHelper host;

    FacebookLoginCallback(ShareDialogHelper host) {
        this.host = host;
    }

    @Override
    public void onLoading() {

    }

    public void onLoginCancel() {

    }

    @Override
    public void onLoginError(Throwable error) {
        Logger.logErrorWithThrowable("FacebookShare", "Login Failed", error);
        Toast.makeText(host.context, "Something went wrong, try again later.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoggedIn() {
        Logger.logInfo("FacebookShare", "Logged in");
        Feed shareContent = new Feed.Builder().setMessage(host.shareText).setLink(host.shareUrl).build();
        host.facebookHelper.publish(shareContent, true, host.shareCallback);
    }

    @Override
    public void onSignupFailed(String uid) {

    }
}
