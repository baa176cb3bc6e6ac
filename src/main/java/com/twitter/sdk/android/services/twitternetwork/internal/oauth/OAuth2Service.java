package com.twitter.sdk.android.services.twitternetwork.internal.oauth;

public class OAuth2Service extends OAuthService {
    protected OAuth2Service() {
        super(null, null, null, null, null);
    }

    public static String buildBearerHeader(OAuth2Token authToken) {
        // For example, an access token xyz yields "Bearer xyz".
        return "Bearer " + authToken.getAccessToken();
    }
}
