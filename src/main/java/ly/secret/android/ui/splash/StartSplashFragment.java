/*
 * Shows the start screen with three buttons and hands each tap to the host activity, which must
 * implement StartActivityEventListener. onAttach stores the activity as that listener.
 * onCreateView builds the view, swallows stray touches and wires the buttons to onClick. onClick
 * then routes each tap by view id, and onResume logs a "Welcome Loaded" event.
 */
package ly.secret.android.ui.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ly.secret.android.R;
import ly.secret.android.ui.BaseFragment;
import ly.secret.android.utils.MatUtil;
import ly.secret.android.utils.MixPanel;

public class StartSplashFragment extends BaseFragment implements View.OnClickListener {
    private StartActivityEventListener activityListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // StartActivityEventListener; onClick relies on this field being set before any tap.
        activityListener = (StartActivityEventListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2130903150, container, false);

        MatUtil.trackActivity(getActivity());

        // Consume every touch so it does not reach the views below
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        Button emailButton = (Button) v.findViewById(R.id.signup_email_btn);
        emailButton.setOnClickListener(this);

        View loginButton = v.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);

        View walkthroughsButton = v.findViewById(R.id.walkthroughs_btn);
        walkthroughsButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the event is logged again each time the user returns to this
        // screen, not once per creation.
        MixPanel.getInstance(getActivity()).logEvent("Welcome Loaded");
    }

    @Override
    public void onClick(View view) {
        // Any other id falls through and does nothing; only the three buttons wired in
        // onCreateView use this listener.
        switch (view.getId()) {
            case R.id.signup_email_btn:
                activityListener.onShowSignupEmail();
                break;
            case R.id.login_btn:
                activityListener.onShowLogin();
                break;
            case R.id.walkthroughs_btn:
                activityListener.onShowWalkthroughs();
                break;
        }
    }

}
