/*
 * Callbacks from splash fragments to their host activity, for switching screens, Facebook login
 * and a finished auth.
 */
package ly.secret.android.ui.splash;

public interface StartActivityEventListener {

    public void onFacebookLogin(String source);

    public void onShowLogin();

    public void onAuthComplete(String phDev);

    public void onShowWalkthroughs();

    public void onShowSignupEmail();

}
