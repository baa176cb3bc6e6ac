/*
 * Holds the OAuth 2 side of authentication; it shares the service plumbing and formats bearer
 * tokens for the Authorization header.
 */
package com.twitter.sdk.android.services.twitternetwork.internal.oauth;

import com.twitter.sdk.android.Kit;
import com.twitter.sdk.android.services.network.Net;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.internal.TwitterApi;
import javax.net.ssl.SSLSocketFactory;

public class OAuth2Service extends OAuthService {
    protected OAuth2Service(Kit kit, Net net, SSLSocketFactory socketFactory, TwitterApi api,
                            TwitterAuthConfig authConfig) {
        super(kit, net, socketFactory, api, authConfig);
    }

    public static String buildBearerHeader(OAuth2Token authToken) {
        // Example: an access token of abc gives Bearer abc; a null authToken throws
        // NullPointerException.
        return "Bearer " + authToken.getAccessToken();
    }
}
