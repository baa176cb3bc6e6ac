package ly.secret.android.ui.splash;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.widget.CustomDialogFragment;
import ly.secret.android.utils.DialogUtils;
import ly.secret.android.utils.StringResources;

import app.ui.ApiResponseListener;

/**
 * Listens to session events while the login screen is shown.
 */
class StartLoginFragment$LoginListener extends ApiResponseListener {
    final StartLoginFragment fragment;

    StartLoginFragment$LoginListener(StartLoginFragment fragment) {
        this.fragment = fragment;
    }

    /* Called when the user logs in so that this activity can trigger a swipe refresh. */
    @Override
    public void onSpaceFetched(int modelCode, String modelMessage, String spaceId) {

        // Only the fetch that follows a successful login (SplashActivity.signedUp) leaves the
        // splash for MainActivity with a quick fade; the splash's own feed fetch does not.
        if(((SplashActivity) fragment.getActivity()).signedUp){
            // getActivity is dereferenced. This relies on the listener being registered only while
            // the fragment is resumed.
            Activity activity = fragment.getActivity();
            Intent loginIntent = new Intent(activity, MainActivity.class);
            activity.startActivity(loginIntent);
            activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
            activity.finish();
        }

    }

    /* Called when the user logs in and we deem them to be new or returning. */
    @Override
    public void onUnrecognizedIdChecked(int modelCode, String modelMessage, boolean newDevice) {
        Activity activity = fragment.getActivity();
        // 200 is the only success code. Anything else shows the server's message in a dialog.
        if (modelCode == 200) {
            fragment.analytics.logEvent("Login Success");
            // The prompt does not block the refresh that follows.
            if (newDevice) {
                fragment.analytics.logEvent("New Device Prompt");
                String loginSuccessTitle = StringResources.getInstance(activity).getString(R.string.login_success_title);
                String loginSuccessMessage = StringResources.getInstance(activity).getString(R.string.login_success_message);
                fragment.showNewDevicePrompt(loginSuccessTitle, loginSuccessMessage);
            }

            fragment.appController.fetchStream(null);

        } else {
            fragment.analytics.trackError("Login Error", modelMessage);
            String title = StringResources.getInstance(activity).getString(R.string.login_error);
            DialogUtils.showCustomChoiceDialog(activity, title, modelMessage);
            // Restores what attemptLogin cleared so the user can retry.
            fragment.loginButton.setText(R.string.login_button);
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    /* Called when the user requests a forgot-password link */
    @Override
    public void onSignal(int modelCode) {
        if (modelCode == 200) {
            fragment.analytics.logEvent("Reset Password Sent");
            Activity activity = fragment.getActivity();
            FragmentManager manager = activity.getFragmentManager();
            CustomDialogFragment dialog = CustomDialogFragment.newInstanceFromResources(activity, R.string.sent_password_success, R.string.sent_password_message);
            dialog.show(manager, "dialog");
        } else {
            // Failures get only a short toast, not a dialog.
            Toast.makeText(fragment.getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
