/*
 * Shared state for the OAuth services: the Kit, the Net queue, the SSL socket factory, the API
 * host builder and the auth config, all fixed at construction. Subclasses read them through the
 * protected getters when they build and queue token requests, and use createErrorListener to route
 * Volley failures to their listeners.
 */
package com.twitter.sdk.android.services.twitternetwork.internal.oauth;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.twitter.sdk.android.Kit;
import com.twitter.sdk.android.services.network.Net;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthException;
import com.twitter.sdk.android.services.twitternetwork.internal.TwitterApi;

import javax.net.ssl.SSLSocketFactory;

abstract class OAuthService {
	private final Kit kit;
	private final Net net;
	private final SSLSocketFactory socketFactory;
	private final TwitterApi api;
	private final TwitterAuthConfig authConfig;
	private final String userAgent;

	public OAuthService(Kit kit, Net net,
			SSLSocketFactory socketFactory, TwitterApi api,
			TwitterAuthConfig authConfig) {
		this.kit = kit;
		this.net = net;
		this.socketFactory = socketFactory;
		this.api = api;
		this.authConfig = authConfig;
		// Built once from the SDK name and the kit version, so every request from this service
		// sends the same user agent.
		this.userAgent = TwitterApi.buildUserAgent("TwitterAndroidSDK", kit.getVersion());
	}

	protected ErrorListener createErrorListener(
			final OnOAuthTokenCompleteListener<?> listener,
			final String errorMessage) {
		// A null listener yields a null error listener, so a failure then goes unreported.
		// Otherwise the VolleyError is kept as the cause of a TwitterAuthException carrying the
		// given message.
		return listener != null ? new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailure(new TwitterAuthException(errorMessage, error));
			}
		} : null;
	}

	protected Kit getKit() {
		return this.kit;
	}

	protected Net getNet() {
		return this.net;
	}

	protected SSLSocketFactory getSocketFactory() {
		return this.socketFactory;
	}

	protected TwitterApi getApi() {
		return this.api;
	}

	protected TwitterAuthConfig getAuthConfig() {
		return this.authConfig;
	}

	protected String getUserAgent() {
		return this.userAgent;
	}
}
