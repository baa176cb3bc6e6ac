// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.twitternetwork.internal.oauth;

import java.util.HashMap;
import java.util.Map;

/** An OAuth 2 bearer token. */
public class OAuth2Token {
    private final String tokenType;
    private final String accessToken;

    public OAuth2Token(String tokenType, String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The Authorization header that carries this token. */
    public Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<String, String>(1);
        headers.put("Authorization", OAuth2Service.buildBearerHeader(this));
        return headers;
    }
}
