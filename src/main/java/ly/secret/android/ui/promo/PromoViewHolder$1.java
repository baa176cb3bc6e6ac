/*
 * Web chrome client, installed by loadWebPage on beta builds, that writes each JavaScript console
 * message of the promo page to the app log under the console tag and returns true to mark it
 * handled.
 */
package ly.secret.android.ui.promo;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import ly.secret.android.utils.Log;

class PromoViewHolder$1 extends WebChromeClient {
    final PromoViewHolder holder;

    PromoViewHolder$1(PromoViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.log("console", consoleMessage.message());
        return true;
    }
}
