/*
 * Shows settings as a web page in a WebView whose JavaScript calls back into the activity through
 * the SecretJsBridge registered as "secret_hooks". onCreate configures the WebView and loads the
 * continue URL for the current user id. Back presses are passed to the page by a javascript: URL
 * after setting mBackPressCalled, and the two static handlers finish the activity. Bridge
 * callbacks change the title, open links, share invites, or start phone verification; a RESULT_OK
 * from verification reloads the continue URL with the saved action.
 */
package ly.secret.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import ly.secret.android.R;

import app.ui.ActionBarTitleTask;
import app.ui.AppConfig;
import app.ui.BasicWebView;
import app.ui.ChatUtils;
import app.ui.Logger;
import app.ui.SecretJsBridge;
import app.ui.SecretWebViewClient;
import app.ui.SessionManager;
import app.ui.SettingsWebChromeClient;
import app.ui.TabSelection;
import app.ui.TitleBarController;
import app.ui.TitleBarView;

public class PhoenixSettingsActivity extends AbstractSecretActivity
        implements TitleBarController, SecretJsBridge.JsBridgeListener {

    private static final String TAG = "SettingsWebView";
    private static final String MARKET_PREFIX = "market://";
    private static final String PLAY_WEB_PREFIX = "https://play.google.com/store/apps/";

    public TitleBarView mActionBar;

    private WebView mWebView;
    private String mUserId;
    private String mContinueAction;

    /**
     * Set to true in onBackPressed when the back press is passed on to the page.
     */
    public boolean mBackPressCalled;

    /**
     * The request code for PhoenixPhoneVerifyActivity, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_CREATE_ACCOUNT = 823219;

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoenix_settings);

        mActionBar = (TitleBarView) findViewById(R.id.title_bar);
        mActionBar.setupCustomActionBar(
                TitleBarView.ActionBarMode.Settings,
                null,
                getResources().getString(R.string.action_settings),
                null);

        // anchor action bar clicks
        mActionBar.setController(this);

        BasicWebView webView = (BasicWebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new SecretWebViewClient(this));
        // JavaScript is needed both for the bridge and for the javascript: URL that onBackPressed
        // loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setVerticalScrollBarEnabled(false);

        SessionManager session = SessionManager.getInstance(this);
        String userId = session.getUserId();

        SettingsWebChromeClient chromeClient = new SettingsWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        // The bridge gets the user id and this activity as its listener, and the page's scripts
        // see it as secret_hooks.
        SecretJsBridge bridge = new SecretJsBridge(userId, this);
        webView.addJavascriptInterface(bridge, "secret_hooks");

        mWebView = webView;
        mUserId = userId;

        String base = AppConfig.getApiBaseUrl();

        // For example, the page loaded is the API base followed by "/v3/continue?uid=" and the
        // session's user id, inserted as is.
        loadUrl(base + "/v3/continue?uid=" + userId);
        mMixPanel.trackEvent("Open Settings");
    }

    /**
     * The TitleBarController callbacks this screen does not use are left as no-ops.
     */
    @Override
    public void onTabSelected(TabSelection.Tab tab) {
        // ignore
    }

    @Override
    public void scrollToTop() {
        // ignore
    }

    @Override
    public void titleBarBackPressed() {
        // The title bar back button goes through the same page query as the hardware back key.
        onBackPressed();
    }

    public void onOptionsMenuPressed() {
        // ignore
    }

    @Override
    public void onTopRightClicked() {
        // ignore
    }

    @Override
    public void resetScrollAway() {
        // ignore
    }

    @Override
    public void onDismissClicked() {
        // ignore
    }

    @Override
    public void onStartChatClicked() {
        // ignore
    }

    @Override
    public String getCurrentSpaceId() {
        // ignore
        return null;
    }

    private void loadUrl(String url) {
        Logger.logDebug(TAG, "opening: " + url);
        mWebView.loadUrl(url);
    }

    @Override
    public void changeTitle(String title) {
        // Methods called from page JavaScript run off the main thread, so the title change is
        // posted to the main looper before it touches views.
        Handler uiHandler = new Handler(getMainLooper());
        uiHandler.post(new ActionBarTitleTask(this, title));
    }

    @Override
    public void onBackPressed() {
        // ask web ui if we exit or not.
        mBackPressCalled = true;
        // The page's backPressed callback result is passed to alert(), so the answer comes back as
        // a JavaScript alert to the WebChromeClient; the screen is not closed here.
        loadUrl("javascript:alert(secret.api.callback({action: \"backPressed\"}));");
    }

    /**
     * The page answered the back press with anything but "true", so it does not keep the user:
     * the screen closes.
     */
    public static void handleJsAlertRejected(PhoenixSettingsActivity activity) {
        activity.finish();
    }

    /** A script error while a back press is pending means the page cannot answer: close. */
    public static void handleConsoleError(PhoenixSettingsActivity activity) {
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful verification reloads the page, with the saved action appended. For
        // example, action "x" adds "&action=x". Other request codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_CREATE_ACCOUNT:
                switch (resultCode) {
                    case RESULT_OK:
                        loadUrl(AppConfig.getApiBaseUrl() + "/v3/continue?uid=" + mUserId + "&action="
                                        + mContinueAction);
                        break;

                    default:
                        break;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void createAccount(String continueAction) {
        // save the action, since we re-open webview, after finishing in new UI.
        mContinueAction = continueAction;
        Intent intent = new Intent(this, PhoenixPhoneVerifyActivity.class);
        intent.putExtra(PhoenixPhoneVerifyActivity.EXTRA_SOURCE, "Settings");
        startActivityForResult(intent, REQUEST_CODE_CREATE_ACCOUNT);

    }

    @Override
    public void openLink(String url, String altUrl) {
        // first try native.
        Logger.logDebug(TAG, "trying to open deep link " + altUrl);
        // altUrl is tried first. If startActivity throws, for example because no app handles its
        // scheme, the exception is dropped and url is opened instead. A failure on that second
        // start is not caught.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(altUrl));
            startActivity(i);
            return;
        } catch (Exception e) {
        }

        Logger.logDebug(TAG, "didn't find facebook or whatever deep link scheme, trying to open soft link " + url);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(web);

    }

    @Override
    public void findFriends() {
        // Opens the invite share flow, tagged with the "Settings" source.
        ChatUtils.shareInvite(this, "Settings");
    }
}
