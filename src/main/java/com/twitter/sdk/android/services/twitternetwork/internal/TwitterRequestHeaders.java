/*
 * Assembles the HTTP header map for one Twitter request. It combines base headers, an optional
 * User-Agent, and one Authorization header. The Authorization header is chosen from the session's
 * tokens: an OAuth 1.0a signature built by OAuth1aService over the method, URL and parameter map,
 * or the OAuth 2 token's own headers. Subclasses can override getBaseHeaders, getAuthHeaders2 or
 * getExtraHeaders to change each piece.
 */
package com.twitter.sdk.android.services.twitternetwork.internal;

import android.text.TextUtils;
import android.util.SparseArray;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.internal.oauth.OAuth1aService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TwitterRequestHeaders {
    /**
     * Maps Volley's Request.Method codes to the method names used in the OAuth 1.0a signature, for
     * example 1 to POST.
     */
    private static final SparseArray<String> HTTP_METHOD_NAMES = new SparseArray<String>();
    
    private final int methodCode;
    private final String url;
    
    private final TwitterAuthConfig authConfig;
    private final TwitterSession session;
    private final String userAgent;
    private final Map<String, String> extraHeaders;
    
    static {
        HTTP_METHOD_NAMES.put(0, "GET");
        HTTP_METHOD_NAMES.put(1, "POST");
        HTTP_METHOD_NAMES.put(2, "PUT");
        HTTP_METHOD_NAMES.put(3, "DELETE");
        HTTP_METHOD_NAMES.put(4, "HEAD");
        HTTP_METHOD_NAMES.put(5, "OPTIONS");
        HTTP_METHOD_NAMES.put(6, "TRACE");
        HTTP_METHOD_NAMES.put(7, "PATCH");
    }
    
    public TwitterRequestHeaders(int methodCode, String url, TwitterAuthConfig authConfig,
            TwitterSession session, String userAgent, Map<String, String> extraHeaders) {
        this.methodCode = methodCode;
        this.url = url;
        this.authConfig = authConfig;
        this.session = session;
        this.userAgent = userAgent;
        this.extraHeaders = extraHeaders;
    }
    
    /**
     * Merge order sets precedence: base headers first, then User-Agent, then auth headers, so a
     * later key replaces an earlier one with the same name.
     */
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.putAll(getBaseHeaders());
        
        // custom User-Agent
        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }
        
        headers.putAll(getAuthHeaders2());
        return headers;
    }
    
    protected Map<String, String> getBaseHeaders() {
        return Collections.emptyMap();
    }

	/*
	 * An OAuth 1.0a token takes precedence over an OAuth 2 token.
	 */
	public Map<String, String> getAuthHeaders2() {
		// With no session, or a session holding neither token, no Authorization header is sent.
		if (session != null) {
			if (session.getAuthToken() != null) {
				return OAuth1aService.createAuthHeaders(authConfig,
						session.getAuthToken(), null, getMethodName(), url,
						getExtraHeaders());
			} else {
				if (session.getOAuth2Token() != null) {
					return session.getOAuth2Token().getAuthHeaders();
				} else {
					return Collections.emptyMap();
				}
			}
		} else {
			return Collections.emptyMap();
		}
	}

    protected String getMethodName() {
        // An unmapped code, such as -1, yields an empty method name rather than null.
        return HTTP_METHOD_NAMES.get(methodCode, "");
    }
    
    protected Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }
}
