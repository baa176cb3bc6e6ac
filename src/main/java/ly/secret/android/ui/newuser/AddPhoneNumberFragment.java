/*
 * Onboarding screen that asks for a phone number and reports the outcome to the hosting splash
 * activity. A number that passes SLYPhoneUtil validation shows the spinner, clears the button
 * label and goes to onAuthComplete; an invalid number only shows an error dialog. Tapping the skip
 * text sets the same busy state and then asks for confirmation. Confirming calls onAuthComplete
 * with null, and cancelling hides the spinner and restores the label.
 */
package ly.secret.android.ui.newuser;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import ly.secret.android.R;
import ly.secret.android.ui.BaseFragment;
import ly.secret.android.ui.splash.SplashActivity;
import ly.secret.android.ui.splash.StartActivityEventListener;
import ly.secret.android.ui.widget.AdvancedTextView;
import ly.secret.android.ui.widget.ChoiceDialogHelper;
import ly.secret.android.ui.widget.CustomAddPhoneNumberView;
import ly.secret.android.ui.widget.CustomChoiceDialogFragment;
import ly.secret.android.ui.widget.CustomDialogFragment;
import ly.secret.android.utils.MixPanel;
import ly.secret.android.utils.SLYPhoneUtil;
import ly.secret.android.utils.StringResources;

public class AddPhoneNumberFragment extends BaseFragment implements
        View.OnClickListener {
    ProgressBar progressBar;
    Button submitButton;
    private CustomAddPhoneNumberView phoneNumberView;
    StartActivityEventListener eventListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_addphonenumber, container, false);

        // Returning true marks every touch as handled, so taps on this screen do not reach views
        // underneath it.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Views
        AdvancedTextView midPitcher = (AdvancedTextView) v
                .findViewById(R.id.midpitcher_advancedtextview);
        midPitcher.setOnClickListener(this);
        submitButton = (Button) v.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        progressBar = (ProgressBar)v.findViewById(R.id.spinner);
        phoneNumberView = (CustomAddPhoneNumberView) v.findViewById(R.id.phone_number);
        // The cast means the fragment works only when hosted by SplashActivity; any other host
        // throws ClassCastException here.
        eventListener = (SplashActivity) getActivity();

        MixPanel.getInstance(this.getActivity()).logEvent("Add Phone Number Loaded");

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.midpitcher_advancedtextview:
            MixPanel.getInstance(this.getActivity()).logEvent("Skip Phone Number");

            // The busy state is set before the user has answered the dialog, which is why
            // onNegative has to undo both changes.
            progressBar.setVisibility(View.VISIBLE);
            submitButton.setText("");

            showChoiceDialog();
            break;
        case R.id.submit_button:
            // Verify phone number!
            String phoneNumber = phoneNumberView.getString();
            // Only a validated number reaches onAuthComplete; otherwise the spinner and the label
            // stay as they were.
            if (SLYPhoneUtil.isValidPhone((CharSequence) phoneNumber)) {

                 progressBar.setVisibility(View.VISIBLE);
                 submitButton.setText("");
                 eventListener.onAuthComplete(phoneNumber);
            } else {
                // The error dialog uses the fragment's manager, while the skip confirmation uses
                // the activity's manager; both use the tag "dialog".
                CustomDialogFragment.newInstanceFromResources(this.getActivity(), R.string.null_string, R.string.phonenumber_invalid).show(getFragmentManager(), "dialog");
            }
            break;
        }
    }

    private void showChoiceDialog() {
        FragmentManager fm = getActivity().getFragmentManager();
        CustomChoiceDialogFragment fragment1 = CustomChoiceDialogFragment.newInstanceFromResources(AddPhoneNumberFragment.this.getActivity(), R.string.are_you_sure,
                R.string.all_your_contacts,
                R.string.ok,
                R.string.cancel, 0);
        fragment1.setHelper(new ChoiceDialogHelper() {
            @Override
            public void onPositive() {
                progressBar.setVisibility(View.VISIBLE);
                submitButton.setText("");
                // On the skip path, null is passed in place of a number.
                eventListener.onAuthComplete(null);
            }

            @Override
            public void onNegative() {
                progressBar.setVisibility(View.GONE);
                // Restores the label that onClick cleared, so the submit button reads normally
                // again.
                submitButton.setText(StringResources.getInstance(getActivity()).getString(R.string.submit));
            }
        });
        fragment1.show(fm, "dialog");
    }
}
