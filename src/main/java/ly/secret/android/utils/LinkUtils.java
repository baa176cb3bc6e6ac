package ly.secret.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

import app.ui.AppConfig;

/**
 * Makes the web links in a text clickable. A link to the app's own web site names a secret (its
 * last path segment, as UrlInterceptorActivity reads it) and goes to the listener; any other link
 * opens in the browser.
 */
public class LinkUtils {
    public interface Listener {
        void onSecretClicked(String secretId);

        void onUserClicked(String userId);

        void onLinkStart();

        void onLinkError();
    }

    /**
     * Told by app.ui.LinkClickListener whether a clicked view carried a usable link.
     */
    public interface LinkCallback {
        void onLink(String url);

        void onNoLink();
    }

    /**
     * A link found in a text; valid when it is a web URL.
     */
    public static class LinkInfo {
        private final String url;

        public LinkInfo(String url) {
            this.url = url;
        }

        public boolean isValid() {
            return url != null && Patterns.WEB_URL.matcher(url).matches();
        }

        public String getUrl() {
            return url;
        }
    }

    public static void attachLinks(TextView textView, final Listener listener) {
        CharSequence text = textView.getText();
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        boolean found = false;

        while (matcher.find()) {
            final String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkStart();
                    try {
                        Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
                        String webHost = Uri.parse(AppConfig.getWebBaseUrl()).getHost();

                        if (webHost != null && webHost.equalsIgnoreCase(uri.getHost())) {
                            listener.onSecretClicked(uri.getLastPathSegment());
                        } else {
                            widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    } catch (Exception e) {
                        listener.onLinkError();
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }

        if (found) {
            textView.setText(spannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
