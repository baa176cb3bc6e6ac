/*
 * Drives the three-legged OAuth 1.0a sign-in against the API host. requestTempToken posts to
 * oauth/request_token. getAuthorizeUrl builds the authorize URL carrying that temporary token.
 * requestAccessToken trades the temporary token plus a verifier for an access token. Both token
 * calls build an OAuth1aTokenRequest, queue it on the shared Net with the Kit, and report to the
 * listener with the body parsed by parseAuthResponse. The static helpers build the OAuth 1.0a
 * Authorization header through OAuth1aParameters, both for these requests and for other signed
 * calls.
 */
package com.twitter.sdk.android.services.twitternetwork.internal.oauth;

import android.net.Uri;

import com.twitter.sdk.android.Kit;
import com.twitter.sdk.android.services.network.HttpMethod;
import com.twitter.sdk.android.services.network.Net;
import com.twitter.sdk.android.services.network.UrlUtils;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthResponse;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthToken;
import com.twitter.sdk.android.services.twitternetwork.internal.TwitterApi;
import com.twitter.sdk.android.services.twitternetwork.internal.TwitterRequestHeaders;
import com.twitter.sdk.android.services.twitternetwork.internal.TwitterSession;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;

public class OAuth1aService extends OAuthService {
    public OAuth1aService(Kit kit, Net net, SSLSocketFactory socketFactory, TwitterApi api,
                          TwitterAuthConfig authConfig) {
        super(kit, net, socketFactory, api, authConfig);
    }
    
    /**
     * Requests a temporary token, the first step of the OAuth 1.0a flow.
     */
    public void requestTempToken(OnOAuthTokenCompleteListener<TwitterAuthResponse> listener) {
        // The request is only built here; it is sent once Net queues it, and the listener is
        // called later with the result.
        OAuth1aTokenRequest request = createRequestTokenRequest(listener);
        this.getNet().addRequest(this.getKit(), request);
    }
    
    /*
     * The temporary token request is signed with the callback URL instead of a token.
     */
    OAuth1aTokenRequest createRequestTokenRequest(OnOAuthTokenCompleteListener<TwitterAuthResponse> listener) {
        // A null session alone would leave this request unsigned, because getAuthHeaders2 returns
        // an empty map without a session; the anonymous subclasses below replace that path.
        Uri uri = this.getApi().buildUpon(new String[]{"oauth", "request_token"}).build();
        return new OAuth1aTokenRequest(uri.toString(),
                this.createErrorListener(listener, "Error while requesting temp token"), listener,
                this.getAuthConfig(), (TwitterSession)null, this.getUserAgent()) {
            @Override
            public Map<String, String> getHeaders() {
                return (new TwitterRequestHeaders(this.getMethod(), this.getUrl(),
                        OAuth1aService.this.getAuthConfig(), null,
                        OAuth1aService.this.getUserAgent(), null) {
                    @Override
                    public Map<String, String> getAuthHeaders2() {
                        // Token and params are both null, so the signature covers only the
                        // consumer credentials, callback URL, method name and URL.
                        return OAuth1aService.createAuthHeaders(OAuth1aService.this.getAuthConfig(),
                                null, OAuth1aService.this.buildCallbackUrl(OAuth1aService.this.getAuthConfig()),
                                this.getMethodName(), getUrl(), null);
                    }
                }).getHeaders();
            }

            @Override
            public SSLSocketFactory getSslSocketFactory() {
                return OAuth1aService.this.getSocketFactory();
            }
        };
    }
    
    public String buildCallbackUrl(TwitterAuthConfig authConfig) {
        return Uri.parse("twittersdk://callback").buildUpon().appendQueryParameter("version",
                this.getKit().getVersion()).appendQueryParameter("app", authConfig.getConsumerKey()).build
                ().toString();
    }
    
    /**
     * Exchanges the temporary token and verifier for an access token.
     */
    public void requestAccessToken(OnOAuthTokenCompleteListener<TwitterAuthResponse> listener, TwitterAuthToken requestToken,
            String verifier) {
        OAuth1aTokenRequest tokenRequest = this.createAccessTokenRequest(listener, requestToken, verifier);
        this.getNet().addRequest(this.getKit(), tokenRequest);
    }
    
    OAuth1aTokenRequest createAccessTokenRequest(OnOAuthTokenCompleteListener<TwitterAuthResponse> listener,
            TwitterAuthToken requestToken, String verifier) {
        // The verifier travels in the URL query, so the URL handed to the signer includes
        // oauth_verifier.
        Uri uri = this.getApi().buildUpon(new String[]{"oauth", "access_token"}).appendQueryParameter(
                "oauth_verifier", verifier).build();
        // Unlike the temp-token request, this wraps the temporary token in a TwitterSession, so
        // TwitterRequest's default getHeaders signs with it through getAuthHeaders2.
        return new OAuth1aTokenRequest(uri.toString(),
                this.createErrorListener(listener, "Error while requesting access token"), listener,
                this.getAuthConfig(), new TwitterSession(requestToken), this.getUserAgent()) {
            @Override
            public SSLSocketFactory getSslSocketFactory() {
                return OAuth1aService.this.getSocketFactory();
            }
        };
    }
    
    public String getAuthorizeUrl(TwitterAuthToken tempToken) {
        // tempToken must not be null; its token field becomes the oauth_token value, for example
        // .../oauth/authorize?oauth_token=abc.
        return this.getApi().buildUpon(new String[]{"oauth", "authorize"}).appendQueryParameter(
                "oauth_token", tempToken.token).build().toString();
    }
    
    public static void setAuthorizationHeader(TwitterAuthConfig authConfig, TwitterAuthToken authToken,
            HttpURLConnection connection, Map<String, String> params) {
        // Method and URL are read back from the connection, so its request method must be set
        // before this call, and params should match what will be sent.
        connection.setRequestProperty("Authorization", buildAuthorizationHeader(authConfig,
                authToken, null, HttpMethod.valueOf(connection.getRequestMethod()).name(),
                connection.getURL().toString(), params));
    }
    
    static String buildAuthorizationHeader(TwitterAuthConfig authConfig, TwitterAuthToken authToken,
            String callbackUrl, String method, String url, Map<String, String> params) {
        // Callers pass null for the token in the temp-token step and null for the callback URL
        // elsewhere; OAuth1aParameters receives those nulls as given.
        return (new OAuth1aParameters(authConfig, authToken, callbackUrl, method, url, params)).getAuthorizationHeader();
    }
    
    public static Map<String, String> createAuthHeaders(TwitterAuthConfig authConfig,
            TwitterAuthToken authToken, String callbackUrl, String method, String url, Map<String, String> params) {
        // Capacity 1 because exactly one entry is added; callers merge this map into their own
        // headers.
        HashMap headers = new HashMap(1);
        headers.put("Authorization", buildAuthorizationHeader(authConfig, authToken, callbackUrl,
                method, url, params));
        return headers;
    }
    
    public static TwitterAuthResponse parseAuthResponse(String response) {
        // The body is form-encoded. For example,
        // oauth_token=a&oauth_token_secret=b&screen_name=s&user_id=42 yields token a, secret b,
        // screen name s and user 42.
        TreeMap params = UrlUtils.getQueryParams(response, false);
        String token = (String)params.get("oauth_token");
        String secret = (String)params.get("oauth_token_secret");
        String screenName = (String)params.get("screen_name");
        // user_id is optional and becomes 0 when absent, but a present non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        long userId = params.containsKey("user_id") ? Long.parseLong((String)params.get("user_id")) : 0L;
        // A missing oauth_token or oauth_token_secret is passed on as null rather than rejected.
        return new TwitterAuthResponse(new TwitterAuthToken(token, secret), screenName, userId);
        
    }
}
