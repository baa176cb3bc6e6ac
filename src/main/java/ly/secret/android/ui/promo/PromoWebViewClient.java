/*
 * Web view client for promo pages: it keeps navigation to the promo's own origin inside the view,
 * passes any other link to Util.openUrlInWebView, and replaces any failed load with a bundled
 * unavailable page.
 */
package ly.secret.android.ui.promo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ly.secret.android.model.Promo;
import ly.secret.android.utils.BuildUtil;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.Util;

public class PromoWebViewClient extends WebViewClient {
    private final Promo promo;

    public PromoWebViewClient(Promo promo) {
        this.promo = promo;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load the link itself; returning true means the link
        // was handled by opening it outside.
        if (isPromoOrigin(url)) {
            return false;
        }
        Util.openUrlInWebView(view.getContext(), url);
        return true;
    }

    private boolean isPromoOrigin(String url) {
        // Any missing value counts as a foreign origin, so the link opens outside the view.
        if (url == null || promo == null || promo.arguments == null
                || promo.arguments.url == null) {
            return false;
        }
        Uri origin = Uri.parse(promo.arguments.url);
        Uri target = Uri.parse(url);
        // Hosts compare without regard to case, but scheme and port must match exactly. A link
        // that only changes host letter case matches, while one that switches from http to https,
        // or spells out a default port the promo URL omits (getPort gives -1 for none), does not.
        return origin.getHost() != null
                && origin.getHost().equalsIgnoreCase(target.getHost())
                && TextUtils.equals(origin.getScheme(), target.getScheme())
                && origin.getPort() == target.getPort();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (BuildUtil.isBetaBuild()) {
            Log.d("promo-webview", "Unable to load url: " + failingUrl + " due to: " + description
                    + " . err: " + errorCode);
        }
        // On beta builds the failure is logged before the bundled asset page is loaded in place of
        // the failed page.
        view.loadUrl("file:///android_asset/unavailable.html");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
