/*
 * Handles an API reply passed to onSyncDone and updates the add-information popup that owns this
 * listener. When the popup is not resumed, the call is wrapped in a Runnable on the popup, and its
 * onResume replays it. On status 200 it dismisses the promo card through the click listener,
 * closes the popup, then shows a verify prompt for phone or email. On any other status it shows an
 * error dialog and restores the submit button so the user can retry.
 */
package ly.secret.android.ui.promo;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import org.apache.http.HttpStatus;

import ly.secret.android.R;
import ly.secret.android.ui.widget.CustomDialogFragment;
import ly.secret.android.utils.DialogUtils;
import ly.secret.android.utils.S;

import app.ui.ApiResponseListener;

class AddInformationPopupFragment$AddInformationListener extends ApiResponseListener {

    final AddInformationPopupFragment fragment;

    AddInformationPopupFragment$AddInformationListener(AddInformationPopupFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onSyncDone(final int status, final String errorMessage) {
        /** A dialog cannot show or dismiss while the popup is away, so the reply waits for onResume **/
        if (!fragment.isResumed()) {
            // The Runnable captures status and errorMessage, so a replay repeats the same call;
            // only the latest held reply is kept, because a newer one overwrites the field.
            fragment.heldReply = new Runnable() {
                @Override
                public void run() {
                    onSyncDone(status, errorMessage);
                }
            };
            return;
        }
        // Clears the transient-state flag that attach set on the promo row; this runs for both
        // success and failure, before either branch.
        fragment.holder.rootView.setHasTransientState(false);

        /** If the response status code is 200 **/
        if (status == HttpStatus.SC_OK) {
            /** Dismiss the dialog **/
            fragment.clickListener.dismiss(fragment.holder);
            // clickListener.dismiss forwards the holder to the action listener's onDismiss, so the
            // card is removed before the popup itself closes.
            fragment.dismiss();
        } else {
            /** Check if we get an error message **/
            if (!TextUtils.isEmpty(errorMessage)) {
                // A non-empty server message is shown as the dialog body; an empty or null one
                // falls through to the generic failure dialog below.
                FragmentManager ft = fragment.getActivity().getFragmentManager();
                S res = S.getInstance(fragment.getActivity());

                CustomDialogFragment.newInstance(res.getString(R.string.cant_update_state_title),
                        errorMessage).show(ft, "dialog");

            } else {
                DialogUtils.showErrorDialog(fragment.getActivity(),
                        S.getInstance(fragment.getActivity()).getString(R.string.invite_failed_title));
            }

            /** Reset submit button **/
            fragment.submitButton.setText(R.string.cr_submit_button);
            // Undoes the in-flight state that submitPhone and submitEmail set, which is blank
            // button text and a visible progress bar.
            fragment.progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        // Reached only after a 200 reply; the prompt text depends on which kind of data was
        // submitted.
        switch (fragment.type) {
            case PHONE:
                FragmentManager ft = fragment.getFragmentManager();
                CustomDialogFragment.newInstanceFromResources(fragment.getActivity(),
                        R.string.verify_phone_title, R.string.verify_phone_message)
                        .show(ft, "dialog");
                break;
            case EMAIL:
                ft = fragment.getFragmentManager();
                CustomDialogFragment.newInstanceFromResources(fragment.getActivity(),
                        R.string.verify_email_title, R.string.verify_email_message)
                        .show(ft, "dialog");
                break;
        }
    }
}
