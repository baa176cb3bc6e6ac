package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ly.secret.android.ui.PhoenixSettingsActivity;

/**
 * Keeps the settings pages inside the settings web view; store links (market:// or the Play
 * store web address) are handed to the system to open instead.
 */
public class SecretWebViewClient extends WebViewClient {
    private static final String MARKET_PREFIX = "market://";
    private static final String PLAY_WEB_PREFIX = "https://play.google.com/store/apps/";

    final PhoenixSettingsActivity activity;

    public SecretWebViewClient(PhoenixSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && (url.startsWith(MARKET_PREFIX) || url.startsWith(PLAY_WEB_PREFIX))) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }
}
