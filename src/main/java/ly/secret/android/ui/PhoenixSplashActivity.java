/*
 * Runs the splash and onboarding flow as a small state machine on a single OnboardingView. Each
 * show* method restyles that one view (illustration, message, button colours, indicator,
 * background) and records the screen in mMode, which onClick uses to decide what the shared button
 * does next. From the welcome screen the button steps through the location info screen and the
 * friends info screen to finishInfoScreens. That method either sends a hello request or shows the
 * location-disabled screen. HelloListener, registered on mAppController in onResume, handles the
 * hello reply and either moves on to phone verification or falls back to a location or welcome
 * screen.
 */
package ly.secret.android.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.facebook.AppEventsLogger;

import ly.secret.android.R;

import app.ui.AnalyticsTracker;
import app.ui.ApiResponseListener;
import app.ui.AppConfig;
import app.ui.ChatUtils;
import app.ui.LocationTracker;
import app.ui.OnboardingView;
import app.ui.SessionManager;

public class PhoenixSplashActivity extends AbstractSecretActivity implements View.OnClickListener {

    /**
     * Screen currently on display; the same button id triggers a different step for each value.
     */
    enum SplashMode {
        GetStarted,
        InfoLocation,
        InfoFriends,
        Location,
        LocationNotFound
    };

    /**
     * Resolved once in onCreate and passed to OnboardingView as message, button and background
     * colours; white is an ARGB literal, not a resource.
     */
    private int mBrandRed, mBrandYellow, mBrandBlue, mWhite, mGrey4, mBrandGreen;

    /**
     * Passed when opening location settings and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 29128298;


    public OnboardingView mOnboardingView;

    /**
     * Every show* method writes this, so it always names the last screen drawn.
     */
    private SplashMode mMode;

    private AnalyticsTracker mMixPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoenix_splash);

        AppEventsLogger.activateApp(this, AppConfig.getSignupUrl(this));

        OnboardingView onboardingView = (OnboardingView) findViewById(R.id.splash_onboarding);
        onboardingView.setImageResource(R.drawable.fox_logo);
        mOnboardingView = onboardingView;

        // Must exist before onResume registers it, because hello and login replies are delivered
        // to it.
        mAppSessionListener = new HelloListener();

        Resources r = getResources();
        mBrandRed = r.getColor(R.color.brand_red);
        mBrandYellow = r.getColor(R.color.brand_yellow);
        mBrandBlue = r.getColor(R.color.brand_blue);
        mWhite = 0xFFFFFFFF;
        mGrey4 = r.getColor(R.color.secret_4);
        mBrandGreen = r.getColor(R.color.brand_green);

        // A logged-in user with location turned off skips the info screens and lands on the
        // location-disabled screen; everyone else starts at the welcome screen.
        if (ChatUtils.isLoggedIn(this) && !ChatUtils.isLocationEnabled(this)) {
            showLocationScreen();
        } else {
            showWelcomeScreen();
        }

        mMixPanel = AnalyticsTracker.getInstance(this);
        tickle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume(this);
        mMixPanel.trackEvent("Splash Loaded");
        mAppController.registerSessionListener(mAppSessionListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }


    private void showLocationScreen() {
        Log.v("Secret", "Location is disabled.");

        mMode = SplashMode.Location;


        // Content is hidden on every screen that waits for a tap, and shown again only when a
        // hello or login call starts.
        mOnboardingView.setContentVisible(false);

        mOnboardingView.setIllustration(R.drawable.on_location_fail);
        mOnboardingView.setMessage(R.string.splash_location_disabled, mWhite);
        mOnboardingView.setButton(R.string.location_required_settings, this, mWhite, mBrandRed);
        mOnboardingView.setIndicatorVisible(false);

        mOnboardingView.setScreenColor(mBrandBlue);
    }

    private void showLocationNotFoundScreen() {
        Log.v("Secret", "Location is cannot be found.");
        mMode = SplashMode.LocationNotFound;

        mOnboardingView.setContentVisible(false);

        mOnboardingView.setIndicatorVisible(false);
      
        mOnboardingView.setIllustration(R.drawable.on_location_fail);
        mOnboardingView.setMessage(R.string.splash_location_not_found, mGrey4);
        mOnboardingView.setButton(R.string.splash_location_try_again, this, mBrandRed, mWhite);

        mOnboardingView.setScreenColor(mWhite);

    }

    private void showWelcomeScreen() {
        mOnboardingView.setContentVisible(false);

        // A stored token selects the upgrade wording for returning users; TextUtils.isEmpty treats
        // both null and "" as a first run.
        String token = SessionManager.getInstance(this).getToken();

        if (TextUtils.isEmpty(token)) {
            mOnboardingView.setMessage(R.string.splash_welcome_text, mWhite);
            mOnboardingView.setButton(R.string.get_started, this, mWhite, mBrandRed);
        } else {
            mOnboardingView.setMessage(R.string.splash_welcome_text_upgrade, mWhite);
            mOnboardingView.setButton(R.string.get_started_upgrade, this, mWhite, mBrandRed);
        }
        mOnboardingView.setIndicatorVisible(true);
        mOnboardingView.setScreenColor(mBrandYellow);

        mMode = SplashMode.GetStarted;
    }

    /**
     * Final step of the info sequence, reached by tapping the button on the friends screen.
     */
    private void finishInfoScreens() {
        mMixPanel.trackEvent("Splash Tapped Start");

        String deviceId = ChatUtils.getDeviceId(this);

        mOnboardingView.setContentVisible(true);


        // With location on, the reply to sendHello arrives in HelloListener; otherwise the
        // location-disabled screen offers a button to open settings.
        if (ChatUtils.isLocationEnabled(this)) {
            mAppController.sendHello(deviceId);
        } else {
            showLocationScreen();
        }
    }


    private void showInfoLocation() {
        mMode = SplashMode.InfoLocation;
        mOnboardingView.setContentVisible(false);

        mOnboardingView.setIllustration(R.drawable.on_location);
        mOnboardingView.setMessage(R.string.splash_location_info, mWhite);
        mOnboardingView.setButton(R.string.splash_location_confirm, this, mBrandYellow, mWhite);
        mOnboardingView.setIndicatorVisible(false);

        mOnboardingView.setScreenColor(mBrandBlue);
    }

    private void showInfoFriends() {
        mMode = SplashMode.InfoFriends;
        mOnboardingView.setContentVisible(false);

        mOnboardingView.setIllustration(R.drawable.on_friends);
        mOnboardingView.setMessage(R.string.splash_friends_info, mWhite);
        mOnboardingView.setButton(R.string.splash_friends_confirm, this, mBrandYellow, mWhite);
        mOnboardingView.setIndicatorVisible(false);

        mOnboardingView.setScreenColor(mBrandGreen);

    }

    @Override
    public void onClick(View view) {

        // Only the view with id R.id.button reacts; other clicks are ignored.
        switch (view.getId()) {
            case R.id.button:
                switch (mMode) {
                    case InfoLocation:
                        showInfoFriends();
                        break;
                    case InfoFriends:
                        finishInfoScreens();
                        break;
                    case GetStarted:
                        showInfoLocation();
                        break;
                    case Location:
                        // The user's return from settings arrives in onActivityResult with this
                        // request code.
                        ChatUtils.openLocationSettings(this, REQUEST_CODE_LOCATION_SETTINGS);
                        break;
                    // Retry from the not-found screen goes straight to login instead of sending
                    // hello again.
                    case LocationNotFound:
                        mOnboardingView.setContentVisible(true);
                        mAppController.login();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_SETTINGS:
                // This checks GPS specifically, not the broader isLocationEnabled check. If it is
                // on, the hello is sent just as finishInfoScreens does; otherwise mMode stays
                // Location, so the button can open settings again.
                if (ChatUtils.isGpsEnabled(this)) {
                    String deviceId = ChatUtils.getDeviceId(this);
                    mOnboardingView.setContentVisible(true);
                    mAppController.sendHello(deviceId);
                } else {
                    mOnboardingView.setContentVisible(false);
                }
            default:
                break;
        }
    }


    /**
     * Receives the hello and login replies through mAppSessionListener.
     */
    class HelloListener extends ApiResponseListener {

        @Override
        public void onError(int code, String reason) {
            // A 200 code reported as an error still proceeds to login; any other code shows a
            // toast, logs "Hello Failed" and restarts at the welcome screen.
            if (code == 200 ) {
                mAppController.login();
            } else {
                Toast.makeText(PhoenixSplashActivity.this, R.string.error_on_hello, Toast.LENGTH_SHORT).show();
                mMixPanel.trackEvent("Hello Failed");
                showWelcomeScreen();
            }

        }

        @Override
        public void onSuccess(int code, String response, boolean isCached, String requestUrl) {
            if (code == 200) {
                // Ready users get a location request and then go to phone verification with
                // e_login set; finish() removes the splash from the back stack.
                if (ChatUtils.isLoggedInWithLocation(PhoenixSplashActivity.this)) {

                    LocationTracker.getInstance(PhoenixSplashActivity.this).requestLocation(true);

                    Intent intent = new Intent(PhoenixSplashActivity.this, PhoenixPhoneVerifyActivity.class);
                    intent.putExtra("e_login", true);

                    startActivity(intent);
                    finish();
                } else if (!ChatUtils.isLocationEnabled(PhoenixSplashActivity.this)) {
                    // Location disabled
                    showLocationScreen();
                }

            } else {
                // For a non-200 reply, requestLocation both starts a request and returns a value;
                // a null return shows the not-found screen, whose button retries login.
                if (LocationTracker.getInstance(PhoenixSplashActivity.this).requestLocation(true) == null) {
                    // Location not found
                    showLocationNotFoundScreen();
                }
            }

        }

    }

}
