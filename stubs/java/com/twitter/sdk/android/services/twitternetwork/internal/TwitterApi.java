// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.twitternetwork.internal;

import android.net.Uri;
import android.os.Build;

import java.text.Normalizer;

/** The Twitter API host and the SDK's User-Agent. */
public class TwitterApi {
    public static final String BASE_HOST_URL = "https://api.twitter.com";

    private final String baseHostUrl;

    public TwitterApi() {
        this(BASE_HOST_URL);
    }

    public TwitterApi(String baseHostUrl) {
        this.baseHostUrl = baseHostUrl;
    }

    /** The host URL with the given path segments appended. */
    public Uri.Builder buildUpon(String... paths) {
        Uri.Builder builder = Uri.parse(baseHostUrl).buildUpon();
        if (paths != null) {
            for (String p : paths) {
                builder.appendPath(p);
            }
        }
        return builder;
    }

    /** For example "TwitterAndroidSDK/1.0 Pixel/14 (Google;Pixel;google;pixel)", in plain ASCII. */
    public static String buildUserAgent(String clientName, String version) {
        String ua = clientName + '/' + version + ' ' + Build.MODEL + '/' + Build.VERSION.RELEASE
                + " (" + Build.MANUFACTURER + ';' + Build.MODEL + ';' + Build.BRAND + ';' + Build.PRODUCT + ')';
        String ascii = Normalizer.normalize(ua, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ascii.length(); i++) {
            char c = ascii.charAt(i);
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
