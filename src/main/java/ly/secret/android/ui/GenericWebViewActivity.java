/*
 * Shows one web page in a WebView under a title-only custom bar. The intent chooses the page. A
 * non-empty EXTRA_URL path is appended to the API base URL with a ma=true query flag added.
 * Otherwise EXTRA_COMPLETE_URL is loaded exactly as given. For the terms and privacy paths, a
 * device that is offline gets a bundled asset page instead. Pop-up windows are handed to
 * PopupWebChromeClient, and each finished page load is forwarded to mPageFinishedListener if one
 * is set. Most title bar callbacks do nothing, and only the back action is wired up.
 */
package ly.secret.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ly.secret.android.R;

import app.ui.AppConfig;
import app.ui.Logger;
import app.ui.ChatUtils;
import app.ui.PopupWebChromeClient;
import app.ui.TabSelection;
import app.ui.TitleBarController;
import app.ui.TitleBarView;

public class GenericWebViewActivity extends Activity implements
        TitleBarController {

    private static final String TAG = "GenericWebViewActivity";

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_COMPLETE_URL = "extra_url_with_domains";

    /**
     * Page paths a caller can pass in EXTRA_URL. TOS and PRIVACY also have asset copies named
     * after the path plus ".html".
     */
    public static final String TOS = "terms";
    public static final String PRIVACY = "privacy";
    public static final String ATTRIBUTION = "android-attribution";

    protected TitleBarView mCustomActionBar;
    public WebView mWebviewPop;
    public FrameLayout mContainer;

    /**
     * Null means nothing is notified when a page finishes loading.
     */
    protected PageFinishedListener mPageFinishedListener;

    public interface PageFinishedListener {
        public void onPageFinished();
    }

    public class PageFinishWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mPageFinishedListener != null) {
                mPageFinishedListener.onPageFinished();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_account);

        TitleBarView customActionBar = (TitleBarView) findViewById(R.id.title_bar);
        customActionBar.setupCustomActionBar(TitleBarView.ActionBarMode.TitleOnly, null,
                null, null);
        customActionBar.onBackClicked();
        customActionBar.setTitle("");
        customActionBar.setBackIconToBack();
        customActionBar.setController(this);
        mCustomActionBar = customActionBar;
        WebView webView = (WebView) this.findViewById(R.id.generic_webview);

        mContainer = (FrameLayout) findViewById(R.id.webview_container);

        webView.getSettings().setJavaScriptEnabled(true);
        // With multiple windows supported, window.open requests from page scripts go to the chrome
        // client set below.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new PageFinishWebViewClient());
        webView.setWebChromeClient(new PopupWebChromeClient(this));
        String pageUri = null;
        // With no intent or no extras there is nothing to load, so the activity finishes at once.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            pageUri = this.getIntent().getExtras().getString(EXTRA_URL);
            String completeUrl = null;
            if (!TextUtils.isEmpty(pageUri)) {
                // For example, "terms" becomes "<base>/terms?ma=true", and "help?x=1" becomes
                // "<base>/help?x=1&ma=true", because a query string already exists.
                completeUrl = String.format("%s/%s",
                        AppConfig.getApiBaseUrl(), pageUri);
                completeUrl = completeUrl.contains("?") ? completeUrl
                        + "&ma=true" : completeUrl + "?ma=true";
                Logger.logVerbose(TAG, "Loading URL via webview: "
                        + completeUrl);
            } else {
                // The full URL is used unchanged, with no ma flag and no offline fallback.
                completeUrl = this.getIntent().getExtras()
                        .getString(EXTRA_COMPLETE_URL);
                Logger.logVerbose(TAG, "Loading full URL via webview: "
                        + completeUrl);
                webView.loadUrl(completeUrl);
                return;
            }
            if (PRIVACY.equals(pageUri) || TOS.equals(pageUri)) {
                if (ChatUtils.isOnline(this)) {
                    webView.loadUrl(completeUrl);
                } else {
                    // load the bundled local page instead.
                    String localOfflinePage = "file:///android_asset/"
                            + pageUri + ".html";
                    Logger.logVerbose(TAG,
                            "No network activity so loaded it locally: "
                                    + localOfflinePage);
                    webView.loadUrl(localOfflinePage);
                }
            } else {
                webView.loadUrl(completeUrl);

            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(TabSelection.Tab newTab) {

    }

    @Override
    public void onTopRightClicked() {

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
        // The bar's back icon behaves like the system back key and does not step back through the
        // WebView history.
        onBackPressed();
    }

    public void onOptionsMenuPressed() {

    }

    @Override
    public void resetScrollAway() {

    }

}
