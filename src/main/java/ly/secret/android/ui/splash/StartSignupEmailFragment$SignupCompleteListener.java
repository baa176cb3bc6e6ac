package ly.secret.android.ui.splash;

/**
 * The host of StartSignupEmailFragment: told when the sign-up went through (the same
 * onAuthComplete as StartActivityEventListener's) or when the user chose to skip it.
 */
public interface StartSignupEmailFragment$SignupCompleteListener {

    public void onAuthComplete(String phone);

    public void onSkip();

}
