// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.twitternetwork.internal.oauth;

import android.net.Uri;
import android.util.Base64;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs one request with OAuth 1.0a HMAC-SHA1 (RFC 5849) and gives its Authorization header. */
class OAuth1aParameters {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;
    private final String callback;
    private final String method;
    private final String url;
    private final Map<String, String> postParams;

    OAuth1aParameters(TwitterAuthConfig authConfig, TwitterAuthToken authToken, String callback,
                      String method, String url, Map<String, String> postParams) {
        this.authConfig = authConfig;
        this.authToken = authToken;
        this.callback = callback;
        this.method = method;
        this.url = url;
        this.postParams = postParams;
    }

    public String getAuthorizationHeader() {
        String nonce = Long.toString(System.nanoTime()) + Math.abs(RANDOM.nextLong());
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String signature = sign(signatureBase(nonce, timestamp));
        StringBuilder sb = new StringBuilder("OAuth");
        append(sb, "oauth_callback", callback);
        append(sb, "oauth_consumer_key", authConfig.getConsumerKey());
        append(sb, "oauth_nonce", nonce);
        append(sb, "oauth_signature", signature);
        append(sb, "oauth_signature_method", "HMAC-SHA1");
        append(sb, "oauth_timestamp", timestamp);
        append(sb, "oauth_token", authToken != null ? authToken.token : null);
        append(sb, "oauth_version", "1.0");
        return sb.substring(0, sb.length() - 1);
    }

    private String signatureBase(String nonce, String timestamp) {
        Uri uri = Uri.parse(url);
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(percentEncode(name), percentEncode(uri.getQueryParameter(name)));
        }
        if (postParams != null) {
            for (Map.Entry<String, String> e : postParams.entrySet()) {
                params.put(percentEncode(e.getKey()), percentEncode(e.getValue()));
            }
        }
        if (callback != null) {
            params.put("oauth_callback", percentEncode(callback));
        }
        params.put("oauth_consumer_key", percentEncode(authConfig.getConsumerKey()));
        params.put("oauth_nonce", percentEncode(nonce));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", timestamp);
        if (authToken != null && authToken.token != null) {
            params.put("oauth_token", percentEncode(authToken.token));
        }
        params.put("oauth_version", "1.0");
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(e.getKey()).append('=').append(e.getValue());
        }
        String baseUrl = uri.getScheme() + "://" + uri.getEncodedAuthority() + uri.getEncodedPath();
        return method.toUpperCase() + '&' + percentEncode(baseUrl) + '&' + percentEncode(normalized.toString());
    }

    private String sign(String base) {
        try {
            String key = percentEncode(authConfig.getConsumerSecret()) + '&'
                    + (authToken != null && authToken.secret != null ? percentEncode(authToken.secret) : "");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] raw = mac.doFinal(base.getBytes("UTF-8"));
            return Base64.encodeToString(raw, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to sign the request", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(percentEncode(name)).append("=\"").append(percentEncode(value)).append("\",");
        }
    }

    /** RFC 3986 percent-encoding: unreserved characters stay, all else is %XX. */
    static String percentEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
