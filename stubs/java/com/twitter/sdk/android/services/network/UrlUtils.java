// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.network;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TreeMap;

/** URL helpers. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Splits a form-encoded string such as a=1&b=2 into a sorted map, URL-decoding names and values
     * when decode is set. A pair without '=' maps its name to "".
     */
    public static TreeMap<String, String> getQueryParams(String paramsString, boolean decode) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (paramsString == null) {
            return params;
        }
        for (String pair : paramsString.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                name = urlDecode(name);
                value = urlDecode(value);
            }
            params.put(name, value);
        }
        return params;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
