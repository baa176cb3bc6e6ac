// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.twitter.sdk.android.Kit;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** Sends the kits' requests through one Volley queue. */
public class Net {
    private RequestQueue queue;

    public void addRequest(Kit kit, Request<?> request) {
        synchronized (this) {
            if (queue == null) {
                queue = Volley.newRequestQueue(kit.getContext(), new RequestStack());
            }
        }
        queue.add(request);
    }

    /** Opens each connection with its request's own socket factory, when it has one. */
    private static final class RequestStack extends HurlStack {
        private final ThreadLocal<Request<?>> current = new ThreadLocal<Request<?>>();

        @Override
        public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            current.set(request);
            try {
                return super.performRequest(request, additionalHeaders);
            } finally {
                current.remove();
            }
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = super.createConnection(url);
            Request<?> request = current.get();
            if (request instanceof BaseRequest && connection instanceof HttpsURLConnection) {
                SSLSocketFactory factory = ((BaseRequest<?>) request).getSslSocketFactory();
                if (factory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
                }
            }
            return connection;
        }
    }
}
