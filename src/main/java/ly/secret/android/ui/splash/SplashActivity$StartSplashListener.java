/*
 * Reacts to session responses for the splash screen by reading and writing the SplashActivity's
 * package-visible fields. A feed fetch either refreshes the background feed or, once signedUp is
 * true, opens MainActivity with the sign-up extra and finishes the splash. A login or id check
 * answered with 200 sets signedUp, so the next fetch result completes the hand-off. A login
 * without extra_secret first puts up the phone-number fragment. A failed login shows an error
 * dialog titled by its action.
 */
package ly.secret.android.ui.splash;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.text.TextUtils;

import ly.secret.android.R;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.newuser.AddPhoneNumberFragment;
import ly.secret.android.ui.widget.CustomDialogFragment;
import ly.secret.android.utils.MixPanel;
import ly.secret.android.utils.StringResources;

import app.ui.ApiResponseListener;

class SplashActivity$StartSplashListener extends ApiResponseListener {
    final SplashActivity activity;

    SplashActivity$StartSplashListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSpaceFetched(int modelCode, String modelMessage, String spaceId) {
        // Until activity.signedUp is set by a finished auth, login or link, the user stays here
        // and only the feed refreshes; after that the next fetch moves on to MainActivity.
        if (!activity.signedUp) {
            if (activity.feedAdapter != null) {
                activity.feedAdapter.notifyDataSetChanged();
            }

            if (activity.autoScrollHelper != null) {
                activity.autoScrollHelper.resume();
            }

        } else if (activity.signedUp) {
            Intent splashIntent = new Intent(activity, MainActivity.class);
            splashIntent.putExtra("extra_sign_up", true);
            activity.startActivity(splashIntent);
            activity.finish();
        }
    }

    @Override
    public void onUnrecognizedIdChecked(int responseCode, String message, boolean newDevice) {

        // Only a 200 sets the flag; any other code leaves the user on the splash and is otherwise
        // ignored here.
        if (responseCode == 200) {
            activity.signedUp = true;
        }
    }

    @Override
    public void onLoginResult(int responseCode, String errorMessage, boolean newDevice, String extra_secret, final String action) {
        if (responseCode == 200) {
            MixPanel.getInstance(activity).logEvent("Connect Facebook Complete");

            if (TextUtils.isEmpty(extra_secret)) { // we need extra phone number!
                AddPhoneNumberFragment nextFragment = new AddPhoneNumberFragment();
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, nextFragment, "frag_add_phone");
                transaction.addToBackStack(null);
                transaction.commit();
                // Kept so that a later failed login can reset this fragment through
                // onFacebookConnectFinished.
                activity.currentFragment = nextFragment;
            } else {
                // The stream fetched here comes back through onSpaceFetched, which moves on to
                // MainActivity once signedUp is true.
                activity.mAppController.fetchStream(null);
                activity.signedUp = true;
            }
        } else {
            MixPanel.getInstance(activity).trackError("Login Error", errorMessage);
            StringResources resources = StringResources.getInstance(activity);
            String title = null;
            // The action picks the dialog title: login and signup each get their own string, and
            // any other value gets the unknown-error one.
            switch (action) {
                case "login":
                    title = resources.getString(R.string.login_error);
                    break;
                case "signup":
                    title = resources.getString(R.string.signup_error);
                    break;
                default:
                    title = resources.getString(R.string.unknown_error);
                    break;
            }
            CustomDialogFragment frag = CustomDialogFragment.newInstance(title, errorMessage);
            frag.show(activity.getFragmentManager(), "dialog");
            // Lets the fragment on screen restore its Facebook button after the failure.
            activity.currentFragment.onFacebookConnectFinished();
        }

    }
}
