package app.ui;

import android.widget.Toast;

/**
 * Login listener used before a Facebook share. Only error and success act; the other callbacks do
 * nothing.
 */
class FacebookLoginCallback implements ShareTarget {

    final ShareDialogHelper host;

    FacebookLoginCallback(ShareDialogHelper host) {
        this.host = host;
    }

    @Override
    public void onLoginStarted(LoginBehavior.LoginRequest request) {

    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginError(Throwable error) {
        Logger.logErrorWithThrowable("FacebookShare", "Login Failed", error);
        Toast.makeText(host.context, "Something went wrong, try again later.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoginSuccess() {
        Logger.logInfo("FacebookShare", "Logged in");
        // Once logged in, the share is built from the host's current text and URL, and the outcome
        // goes to host.shareCallback.
        ShareContent shareContent = new ShareContent.Builder().setText(host.shareText).setUrl(host.shareUrl).build();
        host.facebookHelper.share(shareContent, true, host.shareCallback);
    }

    @Override
    public void onLoginResult(String uid) {

    }
}
