/*
 * Holds the tokens a request is authorised with: an OAuth 1.0a user token and an OAuth 2 token.
 * Each sits in an AtomicReference, so reads from other threads see the latest value.
 */
package com.twitter.sdk.android.services.twitternetwork.internal;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthToken;
import com.twitter.sdk.android.services.twitternetwork.internal.oauth.OAuth2Token;

import java.util.concurrent.atomic.AtomicReference;

public class TwitterSession {
    private final AtomicReference<TwitterAuthToken> authToken = new AtomicReference<TwitterAuthToken>();
    private final AtomicReference<OAuth2Token> oauth2Token = new AtomicReference<OAuth2Token>();

	/**
	 * Leaves both tokens null, so headers built from this session carry no Authorization.
	 */
	public TwitterSession() {
	}
    
    public TwitterSession(TwitterAuthToken authToken) {
    	this.authToken.set(authToken);
    }
    
    public TwitterAuthToken getAuthToken() {
        return authToken.get();
    }
    
    public OAuth2Token getOAuth2Token() {
        return oauth2Token.get();
    }
}
