/*
 * Opens each request's URL as an HTTPS connection using the socket factory of the default
 * SSLContext obtained at construction. Each connection it creates is logged.
 */
package retrofit.client;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.ui.Logger;

/**
 * Client that opens HTTPS connections with the default SSL context.
 */
public class SslOkClient extends OkClient {
    private static final String TAG = "OkClient";

    private SSLContext mSslContext;

    public SslOkClient(Context context) {
        try {
            mSslContext = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HttpURLConnection openConnection(Request request) {
        try {
            // The cast requires an https URL. Any failure here, whether from the URL, the cast or
            // the factory, is rethrown unchanged through sneakyThrow.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(request.getUrl()).openConnection();
            connection.setSSLSocketFactory(mSslContext.getSocketFactory());
            Logger.logVerbose(TAG, "SSL connection created for " + request.getUrl());
            return connection;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is never checked and the original throwable is thrown. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
