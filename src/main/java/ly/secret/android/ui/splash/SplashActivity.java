/*
 * Hosts the signed-out start screen. An auto-scrolling feed read from cache slot 3 sits dimmed
 * behind a container whose fragments (start, login, email signup, walkthroughs) this activity
 * swaps and tracks in currentFragment. onCreate builds the feed and both listeners. onResume
 * registers them with SecretCache and AppController and fetches the stream, and onPause removes
 * them after starting the disk persistence service. Fragments call back through
 * StartActivityEventListener, and signedUp, set by onAuthComplete or the splash listener, makes
 * the next stream result move on to MainActivity.
 */
package ly.secret.android.ui.splash;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.facebook.AppEventsLogger;

import ly.secret.android.R;
import ly.secret.android.adapters.BasePostViewHolder;
import ly.secret.android.adapters.CommentsAdapter$CommentsViewHolder;
import ly.secret.android.adapters.FeedAdapter;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretCacheUpdatesListener;
import ly.secret.android.service.DiskPersistenceService;
import ly.secret.android.ui.AbstractSecretActivity;
import ly.secret.android.ui.AutoScrollHelper;
import ly.secret.android.ui.BaseFragment;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.PostActivity;
import ly.secret.android.ui.ShareActions;
import ly.secret.android.ui.feed.InteractionType;
import ly.secret.android.ui.feed.ListViewProvider;
import ly.secret.android.ui.feed.OnInteractionListener;
import ly.secret.android.ui.feed.PromoHost;
import ly.secret.android.ui.newuser.SplashWithWalkthroughsFragment;
import ly.secret.android.utils.BuildUtil;
import ly.secret.android.utils.DiskPersistenceUtil;
import ly.secret.android.utils.FacebookUtils;
import ly.secret.android.utils.InviteFriendsDialog;
import ly.secret.android.utils.InitializationUtil;
import ly.secret.android.utils.LocalizationUtil;
import ly.secret.android.utils.MatUtil;
import ly.secret.android.utils.MixPanel;

import app.ui.ApiResponseListener;
import app.ui.AppController;

public class SplashActivity extends AbstractSecretActivity implements OnInteractionListener, StartActivityEventListener, StartSignupEmailFragment$SignupCompleteListener, ListViewProvider, PromoHost {
    /**
     * Package-visible so that both listener classes can refresh it; it is built for slot 3 in
     * onCreate.
     */
    FeedAdapter feedAdapter;
    /**
     * Started in onCreate and resumed by the listeners after each refresh.
     */
    AutoScrollHelper autoScrollHelper;
    private ListView feedList;
    /**
     * The fragment in the container, kept in step with each replace and with Back, so that results
     * such as a cancelled Facebook login reach the fragment on screen.
     */
    BaseFragment currentFragment;
    /**
     * False until a login, link or auth completes; both stream listeners check it to decide
     * whether a fetched stream ends the splash.
     */
    boolean signedUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        InitializationUtil.init(this);

        LocalizationUtil.getInstance(this).addDefaultCountry();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored token is reused; only a missing or empty one is replaced with the telephony
        // device id and saved, so later launches keep the first value.
        String deviceToken = settings.getString("DEVICE_TOKEN", null);
        if (deviceToken == null || deviceToken.length() == 0) {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceToken = tManager.getDeviceId();
            settings.edit().putString("DEVICE_TOKEN", deviceToken).apply();
        }

        AppEventsLogger.activateApp(this, BuildUtil.getAppTagline(this));

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }

        facebook = SimpleFacebook.getInstance(this);

        feedList = (ListView)findViewById(R.id.splashFeed);
        feedAdapter = new FeedAdapter(3, this, this, null, null, new InviteFriendsDialog(this), true, -1);
        feedList.setAdapter(feedAdapter);

        // Disk is read only when the in-memory slot is empty, so a warm cache skips the load. The
        // slot is keyed by its number, as FeedAdapter reads it.
        if (SecretCache.getCount(String.valueOf(3)) == 0) {
            DiskPersistenceUtil.loadSecrets(3,this,feedAdapter);
        }

        autoScrollHelper = new AutoScrollHelper(this, feedList);
        // Scrolling starts before any data arrives; the listeners call resume after each refresh.
        autoScrollHelper.start();

        // Both listeners are built once here, but they are registered only in onResume and removed
        // in onPause, so they receive events only while the screen is in the foreground.
        cacheUpdateListener = new SplashActivity$CacheUpdateListener(this);
        sessionListener = new SplashActivity$StartSplashListener(this);

        MatUtil.startTracking(this);

        // The start fragment is committed without a back-stack entry, so Back from it leaves the
        // activity.
        currentFragment = new StartSplashFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment, "frag_start").commit();

    }

    /////////////////////////
    // Session interaction to cause effect on the UI
    /////////////////////////
    private SecretCacheUpdatesListener cacheUpdateListener;
    /**
     * Reacts to stream fetches and login results; see StartSplashListener.
     */
    private ApiResponseListener sessionListener;

    /////////////////////////////
    // Lifecycle
    /////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

        if (cacheUpdateListener != null) {
            SecretCache.registerCacheUpdateListener(cacheUpdateListener);
        }

        AppController sessionController = AppController.getInstance(this);
        if (sessionListener != null) {
            sessionController.addListener(sessionListener);
        }

        // Each resume asks for a fresh stream. The result arrives through the session listener
        // added just above, so that registration has to come first.
        sessionController.fetchStream(null);
    }

    /**
     * Set in onCreate; onActivityResult forwards Facebook results to it.
     */
    private SimpleFacebook facebook;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // The older compose screen's post goes to this feed.
            case MainActivity.REQUEST_CODE_COMPOSE:
                if (resultCode == RESULT_OK) {
                    // An OK result is expected to carry the pending post in extra_pending; the
                    // post gets its local data before it is sent to slot 3.
                    PendingSecretPost pending = data.getParcelableExtra("extra_pending");
                    pending.generateLocalData(this);
                    mAppController.postSecret(String.valueOf(3), pending);
                }
                break;
            // Facebook login request
            case 64206:
                // A cancelled login resets the shown fragment's Facebook button; every result,
                // cancelled or not, is still passed to SimpleFacebook.
                if (resultCode == RESULT_CANCELED)
                    currentFragment.onFacebookConnectFinished();
                facebook.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // Persistence is requested on every pause with e_logged_out_only set to true, before the
        // listeners are removed.
        Intent intent = new Intent(this, DiskPersistenceService.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("e_logged_out_only", true);
        intent.putExtras(bundle);
        startService(intent);

        if (cacheUpdateListener != null) {
            SecretCache.unregisterCacheUpdateListener(cacheUpdateListener);
        }

        if (sessionListener != null) {
            AppController.getInstance(this).removeListener(sessionListener);
        }

        super.onPause();

    }

    //////////////////////
    // UI Interaction
    //////////////////////

    @Override
    public void onFacebookLogin(String source) {
        // The analytics property is the constant Welcome; the source argument goes only to the
        // login listener below.
        MixPanel.getInstance(SplashActivity.this).trackWithStringProperty("Connect Facebook", "Source", "Welcome");
        MixPanel.getInstance(SplashActivity.this).trackWithStringProperty("Facebook Authenticate", "Method", "SDK");
        // The login listener is created with the current fragment, so the fragment showing when
        // login starts receives its results.
        SimpleFacebook.getInstance(this).login(
                FacebookUtils.createLoginListener(SimpleFacebook.getInstance(this), this, currentFragment, false, source));
    }

    @Override
    public void onShowLogin() {
        if (feedList != null) {
            // Dims the feed to 0.05 while the login form covers it; onBackPressed raises it to
            // 0.08 when this screen is left.
            feedList.setAlpha(0.05f);
        }

        final StartLoginFragment loginFragment = new StartLoginFragment();
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.fragment_container, loginFragment, "frag_login");
        // The back-stack entry lets Back return to the previous fragment, which onBackPressed then
        // records as current.
        transaction.addToBackStack(null);
        transaction.commit();

        currentFragment = loginFragment;
    }

    @Override
    public void onShowWalkthroughs() {
        MixPanel.getInstance(SplashActivity.this).logEvent("Open Walkthrough");
        SplashWithWalkthroughsFragment fragment = new SplashWithWalkthroughsFragment();
        // Added to the back stack like the login screen, so Back returns to the previous fragment.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "frag_walkthroughs").addToBackStack(null).commit();
        currentFragment = fragment;
    }

    @Override
    public void onAuthComplete(String phone) {
        // A null phone skips the phone check but still fetches and sets signedUp, so the next
        // stream result opens MainActivity.
        if (phone != null) {
            mAppController.checkPhone(phone);
        }
        mAppController.fetchStream(null);

        signedUp = true;
    }

    @Override
    public void onBackPressed() {
        // Read before super.onBackPressed pops the stack; read afterwards, the container would
        // already hold the screen being returned to.
        BaseFragment left = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        super.onBackPressed();
        // Re-read after the pop so that later callbacks reach the fragment now shown.
        currentFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment held before Back names the screen just left. The feed
        // then goes from 0.05 to 0.08 alpha.
        if (left != null) {
            if ("frag_s_email".equals(left.getTag()) || "frag_login".equals(left.getTag())) {
                feedList.setAlpha(0.08f);
            }
        }
    }

    @Override
    public void onSkip() {
        skipSignup();
    }

    @Override
    public void onPostInteraction(BasePostViewHolder viewHolder,
                                  InteractionType type, long id) {
        // don't want to do anything here
    }

    @Override
    public void onCommentInteraction(
            CommentsAdapter$CommentsViewHolder viewHolder, InteractionType type) {
        // don't want to do anything here

    }

    // The feed behind the fragments, for FeedAdapter and its row helpers.
    @Override
    public FeedAdapter getFeedAdapter() {
        return feedAdapter;
    }

    @Override
    public ListView getFeedContainer() {
        return feedList;
    }

    // The promo cards' buttons in that feed.
    @Override
    public void hidePromo(View promoView, String promoId) {
        // The card leaves the feed's keys, so the list closes up and no recycled row stays hidden.
        SecretCache.removePost(promoId, String.valueOf(3));
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void beginCompose(Bundle extras) {
        // The result returns to onActivityResult under REQUEST_CODE_COMPOSE, which posts it to
        // slot 3.
        startActivityForResult(new Intent(this, PostActivity.class).putExtras(extras),
                MainActivity.REQUEST_CODE_COMPOSE);
    }

    @Override
    public void share(String text, String url) {
        new ShareActions(this).showDialog(text, url);
    }

    @Override
    public void refreshStream(boolean scrollToTop, boolean showProgress) {
        // Both flags are ignored; the splash only fetches the stream again.
        mAppController.fetchStream(null);
    }

    @Override
    public void onShowSignupEmail() {
        if (feedList != null) {
            // Same dimming as onShowLogin; the frag_s_email tag is what onBackPressed checks when
            // it restores 0.08.
            feedList.setAlpha(0.05f);
        }
        final StartSignupEmailFragment signUpFragment = new StartSignupEmailFragment();
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.fragment_container, signUpFragment, "frag_s_email");
        transaction.addToBackStack(null);
        transaction.commit();

        currentFragment = signUpFragment;
    }

}
