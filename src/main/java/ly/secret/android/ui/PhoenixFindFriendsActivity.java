/*
 * Lets the user find friends in one of two ways: sharing an invite or connecting Facebook.
 * mFacebookConnected starts from the stored session and decides whether the Facebook row shows its
 * forward arrow or a status text. Tapping the row starts a Facebook login and shows connecting
 * text. The outcome then arrives through onActivityResult, where a cancel restores the row, or
 * through LoginResultListener, which the base class registers with the app controller while the
 * activity is resumed. A login status of 200 marks the account as connected.
 */
package ly.secret.android.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;

import app.ui.AnalyticsTracker;
import app.ui.ApiResponseListener;
import app.ui.FacebookLoginListener;
import app.ui.FacebookSignupFactory;
import app.ui.LocaleTask;
import app.ui.LocalizedStrings;
import app.ui.Logger;
import app.ui.ChatUtils;
import app.ui.SessionManager;
import app.ui.TabSelection;
import app.ui.TitleBarController;
import app.ui.TitleBarView;

public class PhoenixFindFriendsActivity extends AbstractSecretActivity implements TitleBarController,
        View.OnClickListener, FacebookLoginListener {

    private boolean mFacebookConnected;
    private TextView mConnectedText;
    private SimpleFacebook mFacebook;
    private ImageView mFacebookArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LocaleTask.initWebSession(this);
        mFacebook = SimpleFacebook.getInstance(this);

        setContentView(R.layout.phoenix_find_friends);

        TitleBarView t = (TitleBarView) findViewById(R.id.title_bar);
        t.setupCustomActionBar(TitleBarView.ActionBarMode.TitleOnly, null, null, null);
        SessionManager localSession = SessionManager.getInstance(this);
        int friendCount = localSession.getFriendCount();
        // With three friends, for example, the title is the formatted string filled with "3". A
        // count of zero falls back to the plain add-friends title.
        if (friendCount != 0) {
            t.setTitle(LocalizedStrings.getInstance(this).getFormattedString(R.string.invite_friends_num_friends,
                    String.valueOf(friendCount)));
        } else {
            t.setTitle(getResources().getString(R.string.add_friends));
        }

        t.setBackIconToClose();
        t.setController(this);

        int inactiveColor = getResources().getColor(R.color.secret_grey_d5);

        mFacebookArrow = (ImageView) findViewById(R.id.forward_facebook);
        // SRC_ATOP recolours the arrow's visible pixels grey and keeps their transparency, so both
        // forward arrows look inactive.
        mFacebookArrow.getDrawable().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
        ImageView arrow1 = (ImageView) findViewById(R.id.forward_friends);
        arrow1.getDrawable().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);

        View invite = findViewById(R.id.invite_friends);
        invite.setOnClickListener(this);

        findViewById(R.id.connect_facebook).setOnClickListener(this);

        mConnectedText = (TextView) findViewById(R.id.connected);
        mFacebookConnected = SessionManager.getInstance(this).isFacebookConnected();
        setConnectedText();

        // Assigned after super.onCreate and before the first onResume, so the base class registers
        // it in time to receive login results.
        mAppSessionListener = new LoginResultListener();
    }

    /**
     * When connected, it resets the text to the connected message, which replaces any connecting
     * text, and hides the arrow. Otherwise it shows the arrow and hides the text.
     */
    private void setConnectedText() {
        if (mFacebookConnected) {
            mFacebookArrow.setVisibility(View.GONE);
            mConnectedText.setVisibility(View.VISIBLE);
            mConnectedText.setText(R.string.invite_friends_connected_facebook);
        } else {
            mFacebookArrow.setVisibility(View.VISIBLE);
            mConnectedText.setVisibility(View.GONE);
        }
    }

    /**
     * Shown while a login is in flight, and it stays until setConnectedText runs again.
     */
    private void setConnecting() {
        mConnectedText.setText(R.string.invite_friends_connecting_facebook);
        mConnectedText.setVisibility(View.VISIBLE);
        mFacebookArrow.setVisibility(View.GONE);
    }

    @Override
    public void onTabSelected(TabSelection.Tab newTab) {
    }

    @Override
    public void onTopRightClicked() {
    }

    @Override
    public void resetScrollAway() {
    }

    @Override
    public void scrollToTop() {
    }

    @Override
    public void onDismissClicked() {
    }

    @Override
    public void onStartChatClicked() {
    }

    @Override
    public String getCurrentSpaceId() {
        return null;
    }

    @Override
    public void titleBarBackPressed() {
        onBackPressed();
    }

    public void onOptionsMenuPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_friends:
                ChatUtils.shareInvite(this, "Find Friends");
                break;
            case R.id.connect_facebook:
                // A tap while already connected does nothing, so no second login is started.
                if (mFacebookConnected) return;
                AnalyticsTracker.getInstance(this).trackEvent("Connect Facebook");
                mFacebook.login(FacebookSignupFactory.create(mFacebook, this, this, true, "SDK", true));

                setConnecting();
                break;
        }
    }

    // Facebook Connect callback methods

    @Override
    public void onFacebookConnectFailed() {
    }

    @Override
    public void onFacebookAlreadyLoggedIn() {
        // A still-valid Facebook session is closed first, then the login is retried with the same
        // arguments onClick uses.
        if (mFacebook.isSessionValid(mFacebook.getSession())) {
            mFacebook.getSession().close();
        }

        mFacebook.login(FacebookSignupFactory.create(mFacebook, this, this, true, "SDK", true));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Results with this request code go to SimpleFacebook. On cancel, the arrow comes back
            // in place of the connecting text.
            case 64206:
                SimpleFacebook.getInstance(this).onActivityResult(this, requestCode, resultCode, intent);
                // On any result other than a cancel, the connecting text stays until
                // LoginResultListener reports the login status.
                if (resultCode == RESULT_CANCELED) {
                    setConnectedText();
                }
                break;
            default:
                // Other request codes go to the default handling.
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    class LoginResultListener extends ApiResponseListener {
        @Override
        public void onLoginResult(int status, String message, boolean showWelcomeScreen,
                String countryCode, String userId) {
            Logger.logVerbose("s", "login " + status);
            // On a 200 status the flag is set and a confirmation toast is shown. On any other
            // status the server's message is shown and the flag keeps its value, so the arrow
            // comes back if the account was not connected before.
            if (status == 200) {
                mFacebookConnected = true;
                Toast.makeText(PhoenixFindFriendsActivity.this, "Facebook connected.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PhoenixFindFriendsActivity.this, message, Toast.LENGTH_LONG).show();
            }
            setConnectedText();
        }
    }
}
