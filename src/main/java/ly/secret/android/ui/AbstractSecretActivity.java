/*
 * Base activity for the app's logged-in screens. onCreate sets up the API client, app controller,
 * analytics tracker and preferences, then runs the login check, which may send the user to
 * PhoenixSplashActivity and finish. onResume runs that check again and registers each listener
 * field a subclass has set, and onPause removes the same listeners, so they are attached only
 * while the activity is in the foreground. Subclasses must assign those fields in their own
 * onCreate, before the first onResume, for them to be registered. Every startActivity overload
 * records in mPausedByNewActivity that this activity launched another, and onResume clears it.
 */
package ly.secret.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewConfiguration;
import android.view.Window;

import java.lang.reflect.Field;

import ly.secret.android.api.SecretClientInterface;
import ly.secret.android.model.ClientLocation;
import ly.secret.android.model.LocalDataUpdatesListener;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretCacheUpdatesListener;

import app.ui.AnalyticsTracker;
import app.ui.ApiResponseListener;
import app.ui.AppBootstrap;
import app.ui.AppController;
import app.ui.ChatUtils;
import app.ui.GcmRegistry;
import app.ui.LocalizedStrings;
import app.ui.LocationTracker;
import app.ui.Logger;
import app.ui.ReflectLoader;
import app.ui.RegionManager;
import app.ui.SessionManager;

public abstract class AbstractSecretActivity extends Activity {
    public AppController mAppController;
    protected SecretClientInterface mClient;
    protected AnalyticsTracker mMixPanel;
    protected SharedPreferences mPrefs;
    /**
     * True after checkLoginRequirements has redirected to the splash screen and called finish, and
     * false after a check that passes.
     */
    protected boolean mAbort;
    protected String mApnsDeviceToken;
    /**
     * Optional listeners, where null means none. onResume attaches each non-null one and onPause
     * detaches it.
     */
    protected ApiResponseListener mAppSessionListener;
    protected SecretCacheUpdatesListener mCacheUpdatesListener;
    protected LocalDataUpdatesListener mLocalUpdatesListener;

    protected long signupTotalDuration;
    protected long streamReadyStart;
    protected long streamReadyEnd;
    protected boolean mPausedByNewActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppBootstrap.init(this);

            // The client is obtained reflectively; failures rethrow the underlying cause.
            Context applicationContext = getApplicationContext();
            // A static method on the reflectively loaded class takes the application context and
            // returns a provider object. A second call, with no arguments, on that provider yields
            // the client.
            Object clientProvider;
            try {
                clientProvider = ReflectLoader.loadClass("o.kn")
                        .getMethod("\u02ca", Context.class)
                        .invoke(null, applicationContext);
            } catch (Throwable e) {
                // Reflective invocation wraps the real failure in InvocationTargetException, so
                // the cause is unwrapped and the outer catch sees the original error.
                throw e.getCause() != null ? e.getCause() : e;
            }
            SecretClientInterface client;
            try {
                client = (SecretClientInterface) ReflectLoader.loadClass("o.kn")
                        .getMethod("\u02ca")
                        .invoke(clientProvider);
            } catch (Throwable e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
            mClient = client;
            // requestWindowFeature only works before content is set. Subclasses call
            // setContentView after super.onCreate returns, so this call comes early enough.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            AppBootstrap.init(this);
            mAppController = AppController.getInstance(this);
            mMixPanel = AnalyticsTracker.getInstance(this);
            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Sets the framework's private hardware menu key flag to false, so the device is
            // treated as having no menu key. If the field is missing or inaccessible, the
            // exception is swallowed and nothing changes.
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class
                        .getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                // Ignore
            }

            // Runs last, so all fields are set even when it redirects. onCreate still returns
            // normally, and a subclass's onCreate keeps running after super.onCreate even when
            // mAbort is true.
            checkLoginRequirements();
        } catch (Throwable thrown) {
            // onCreate cannot declare checked exceptions, so any checked throwable from the
            // reflective calls is rethrown here unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mPausedByNewActivity = false;
        // Checking again on every resume means a session lost while the activity was paused also
        // triggers the redirect.
        checkLoginRequirements();
        if (mAppSessionListener != null) {
            mAppController.addListener(mAppSessionListener);
        }
        if (mCacheUpdatesListener != null) {
            SecretCache.registerCacheUpdateListener(mCacheUpdatesListener);
        }
        if (mLocalUpdatesListener != null) {
            mAppController.addLocalDataListener(mLocalUpdatesListener);
        }
    }

    @Override
    protected void onPause() {
        // These removals match the registrations in onResume one for one, so a listener is never
        // left attached after the activity pauses.
        if (mAppSessionListener != null) {
            mAppController.removeListener(mAppSessionListener);
        }
        if (mCacheUpdatesListener != null) {
            SecretCache.unregisterCacheUpdateListener(mCacheUpdatesListener);
        }
        if (mLocalUpdatesListener != null) {
            mAppController.removeLocalDataListener(mLocalUpdatesListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pushes any queued analytics events before the activity is torn down.
        AnalyticsTracker.getInstance(this).flush();
        super.onDestroy();
    }

    /**
     * Sends the stored push registration id, the current client location, the resolved and raw
     * language, and the device id to the controller. The null check skips the send when no
     * controller instance is available.
     */
    protected void tickle() {
        mApnsDeviceToken = GcmRegistry.getStoredRegistrationId(this);
        ClientLocation location = LocationTracker.getInstance(this)
                .getClientLocation(true);
        if (AppController.getInstance(this) != null) {
            String language = RegionManager.getInstance(this).getLanguage();
            String deviceIdentifier = ChatUtils.getDeviceId(this);
            AppController.getInstance(this).tickleDevice(mApnsDeviceToken, location,
                    LocalizedStrings.getInstance(this).resolveLanguage(language),
                    language,
                    deviceIdentifier);
        }
    }

    /**
     * Flag app is now on the way away!!!!!!
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mPausedByNewActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Each of the four start overloads sets the flag before delegating, so every launch path is
     * covered.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        mPausedByNewActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivity(Intent intent) {
        mPausedByNewActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        mPausedByNewActivity = true;
        super.startActivity(intent, options);
    }

    /**
     * Returns true and clears mAbort on either splash activity, which stops it from redirecting to
     * itself, or when the user is logged in with a location. Otherwise it sets mAbort, starts
     * PhoenixSplashActivity, finishes this activity and returns false.
     */
    protected boolean checkLoginRequirements() {

        if (this instanceof PhoenixSplashActivity
                || this instanceof ly.secret.android.ui.splash.SplashActivity) {
            mAbort = false;
            Logger.logVerbose("Secret", "Already on SplashActivity.");
            return true;
        }

        if (ChatUtils.isLoggedInWithLocation(this)) {
            mAbort = false;
            Logger.logVerbose("Secret", "Passed login requirements.");
            return true;
        }

        Logger.logVerbose("Secret", "Did NOT login pass requirements "
                + this.getClass().getCanonicalName());
        mAbort = true;
        // This goes through the overridden startActivity, so mPausedByNewActivity is set here as
        // well.
        startActivity(new Intent(this, PhoenixSplashActivity.class));
        finish();
        return false;
    }

    /**
     * Unlike checkLoginRequirements, this never redirects. When there is no session it only
     * tickles the device and returns false.
     */
    protected boolean checkIfLoggedIn() {
        if (!SessionManager.getInstance(this).isLoggedIn()) {
            tickle();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Leaves the sign-up screens without an account. MainActivity takes over, and its login check
     * sends a user without a session on to onboarding.
     */
    protected void skipSignup() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
