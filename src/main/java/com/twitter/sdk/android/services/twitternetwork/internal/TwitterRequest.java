/*
 * Base for Volley requests to the Twitter API that carry an auth config, an optional session and a
 * user agent, and compute their HTTP headers from them whenever Volley asks.
 */
package com.twitter.sdk.android.services.twitternetwork.internal;

import com.android.volley.Response.ErrorListener;
import com.twitter.sdk.android.services.network.BaseRequest;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;

import java.util.Map;

public abstract class TwitterRequest<T> extends BaseRequest<T> {
    protected final TwitterSession session;
    protected final String userAgent;
    public final TwitterAuthConfig authConfig;

    public TwitterRequest(int method, String url, ErrorListener errorListener,
			TwitterAuthConfig authConfig, TwitterSession session, String userAgent) {
		super(method, url, errorListener);
		this.authConfig = authConfig;
		this.session = session;
		this.userAgent = userAgent;
	}

    @Override
    public Map<String, String> getHeaders() {
        // Headers are rebuilt on every call, and the request's parameters are handed to the OAuth
        // 1.0a signer, so the parameters must be final before Volley reads the headers.
        return new TwitterRequestHeaders(getMethod(), getUrl(), authConfig, session, userAgent, getParams())
                .getHeaders();
    }
}
