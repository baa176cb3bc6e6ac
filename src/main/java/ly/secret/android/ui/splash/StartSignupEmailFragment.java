/*
 * Collects an email and a password, checks them on the device, and sends the sign-up through the
 * shared AppController. The reply comes back on SignupResultListener, which stays registered from
 * onCreate to onDestroy. A reply that arrives while the fragment is not resumed is kept in
 * heldReply and replayed by onResume, so the progress bar, the button and the error dialog are
 * only touched on a resumed screen. From sending until the reply is handled, the button is
 * disabled and the progress bar shows.
 */
package ly.secret.android.ui.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import ly.secret.android.R;
import ly.secret.android.model.ClientLocation;
import ly.secret.android.ui.BaseFragment;
import ly.secret.android.utils.DialogUtils;
import ly.secret.android.utils.KeyboardUtils;
import ly.secret.android.utils.LocManager;
import ly.secret.android.utils.LocalizationUtil;
import ly.secret.android.utils.SLYPhoneUtil;
import ly.secret.android.utils.StringResources;

import app.ui.ApiResponseListener;
import app.ui.AppController;

/**
 * Sign-up with an email address and a password (request 37). The host hears a finished sign-up
 * through onAuthComplete (no phone number) and a skip through onSkip.
 */
public class StartSignupEmailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach from the host activity; both the success and the skip go to it.
     */
    private StartSignupEmailFragment$SignupCompleteListener signupListener;
    private AppController appController;
    private ApiResponseListener signupResultListener;
    /**
     * The last sign-up reply that arrived while not resumed; a later one replaces it, so at most
     * one is kept.
     */
    private Runnable heldReply;
    private EditText emailField;
    private EditText passwordField;
    private Button signupButton;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement SignupCompleteListener.
        signupListener = (StartSignupEmailFragment$SignupCompleteListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is set here because onCreate follows onAttach.
        appController = AppController.getInstance(getActivity());
        signupResultListener = new SignupResultListener();
        // Paired with removal in onDestroy, so a result that arrives while paused is still delivered
        // (held until onResume).
        appController.addListener(signupResultListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_signup_email, container, false);

        emailField = (EditText) view.findViewById(R.id.fragment_signup_email_field);
        passwordField = (EditText) view.findViewById(R.id.fragment_signup_password_field);
        signupButton = (Button) view.findViewById(R.id.fragment_signup_button);
        signupButton.setOnClickListener(this);
        view.findViewById(R.id.fragment_signup_skip_button).setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Hidden until a request is in flight; submitSignup shows it and the reply handler hides
        // it again.
        progressBar.setVisibility(View.GONE);

        emailField.requestFocus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (heldReply != null) {
            // Taken and cleared before it runs, because running it calls onSignUpFinished, which
            // may set heldReply again.
            Runnable reply = heldReply;
            heldReply = null;
            reply.run();
        }
    }

    @Override
    public void onDestroy() {
        // The listener is an inner class that holds this fragment, so AppController keeps the
        // fragment reachable until this call.
        appController.removeListener(signupResultListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.fragment_signup_button:
                KeyboardUtils.hideKeyboard(v);
                submitSignup();
                break;
            case R.id.fragment_signup_skip_button:
                signupListener.onSkip();
                break;
        }
    }

    /**
     * Same checks as the login screen: a valid email, then a password of at least 4 characters.
     */
    private void submitSignup() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        if (!SLYPhoneUtil.isValidEmail(email)) {
            DialogUtils.showChoiceDialog(getActivity(), R.string.signup_error, R.string.invalid_add_email_string);
            return;
        }
        // "abc" (3 characters) shows the error dialog and sends nothing; "abcd" passes.
        if (password.length() < 4) {
            DialogUtils.showChoiceDialog(getActivity(), R.string.signup_error, R.string.negative_login_password_message);
            return;
        }

        // While the button is disabled, no second sign-up can be sent from this screen; the reply
        // handler enables it again.
        progressBar.setVisibility(View.VISIBLE);
        signupButton.setEnabled(false);
        Activity activity = getActivity();
        ClientLocation loc = LocManager.getInstance(activity).getClientLocation(true);
        // The current client location, the language and the phone's region code go with the
        // credentials; the result comes back through onSignUpFinished.
        appController.signUp(email, null, password, loc, LocalizationUtil.getInstance(activity).getLanguage(),
                SLYPhoneUtil.getPhoneInfo(activity));
    }

    class SignupResultListener extends ApiResponseListener {
        @Override
        public void onSignUpFinished(final int statusCode, final String errorMessage) {
            // A dialog cannot show while the screen is away, so the reply waits for onResume.
            if (!isResumed()) {
                // The final status and message are captured, so the replay shows the same result.
                heldReply = new Runnable() {
                    @Override
                    public void run() {
                        onSignUpFinished(statusCode, errorMessage);
                    }
                };
                return;
            }
            // Both are restored whether the sign-up succeeded or failed, so a failed attempt can
            // be retried.
            progressBar.setVisibility(View.GONE);
            signupButton.setEnabled(true);
            // Only status 200 counts as success; any other code shows the server's errorMessage
            // under the sign-up error title.
            if (statusCode == 200) {
                signupListener.onAuthComplete(null);
            } else {
                Activity activity = getActivity();
                String title = StringResources.getInstance(activity).getString(R.string.signup_error);
                DialogUtils.showCustomChoiceDialog(activity, title, errorMessage);
            }
        }
    }
}
