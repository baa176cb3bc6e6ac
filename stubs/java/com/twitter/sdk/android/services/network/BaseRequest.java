// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/** A Volley request that may carry its own TLS socket factory (Net applies it). */
public abstract class BaseRequest<T> extends Request<T> {
    public BaseRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    /** The socket factory for this request's HTTPS connection, or null for the default. */
    public SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    public void setMaxRetries(int maxRetries) {
        setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, maxRetries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
