/*
 * A Volley POST that carries one OAuth 1.0a token call. The response body is decoded to text and
 * parsed by OAuth1aService.parseAuthResponse, and the resulting TwitterAuthResponse is handed to
 * the listener's onSuccess. Failures reach the error listener given by the caller, not this class.
 */
package com.twitter.sdk.android.services.twitternetwork.internal.oauth;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthResponse;
import com.twitter.sdk.android.services.twitternetwork.internal.TwitterRequest;
import com.twitter.sdk.android.services.twitternetwork.internal.TwitterSession;

import java.io.UnsupportedEncodingException;

abstract class OAuth1aTokenRequest extends TwitterRequest<TwitterAuthResponse> {
	private final OnOAuthTokenCompleteListener<TwitterAuthResponse> callback;

	public OAuth1aTokenRequest(String url, ErrorListener errorListener,
			OnOAuthTokenCompleteListener<TwitterAuthResponse> listener,
			TwitterAuthConfig authConfig, TwitterSession session,
			String userAgent) {
		// Method code 1 is Volley's POST. Retries are set to zero and caching is off, so each
		// token call goes to the network and its result is never served from the cache.
		super(1, url, errorListener, authConfig, session, userAgent);
		this.callback = listener;
		this.setMaxRetries(0);
		this.setShouldCache(false);
	}

	@Override
	protected Response<TwitterAuthResponse> parseNetworkResponse(
			NetworkResponse response) {
		String result;
		try {
			// The charset comes from the Content-Type header; Volley's parser falls back to
			// ISO-8859-1 when none is given. An unsupported charset falls back to the platform
			// default.
			result = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			result = new String(response.data);
		}

		TwitterAuthResponse authResponse = OAuth1aService
				.parseAuthResponse(result);
		// A null cache entry means nothing is stored for this response.
		return Response.success(authResponse, null);
	}

	@Override
	protected void deliverResponse(TwitterAuthResponse response) {
		this.deliverAuthResponse(response);
	}

	protected void deliverAuthResponse(TwitterAuthResponse result) {
		// With no listener, a successful result is silently dropped.
		if (this.callback != null) {
			this.callback.onSuccess(result);
		}
	}

}
