/*
 * Retrofit HTTP client that limits TLS trust for API requests to certificates in a keystore
 * bundled in assets. The constructor builds a TLS context from that keystore and turns any failure
 * into an Error, so no client exists without it. openConnection uses the pinned context only in
 * production builds, for URLs under the base URL, before a fixed cutoff time; other requests use
 * the stock OkClient connection.
 */
package ly.secret.android.api;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import ly.secret.android.utils.BuildUtil;
import ly.secret.android.utils.Log;

import retrofit.client.OkClient;
import retrofit.client.Request;

public class PinningOkClient extends OkClient {
  private final boolean verify = BuildUtil.isProduction();
  private final SSLContext ssl;

  private static final long EXPIRES_ON_MILLIS = 1415672318000L;
  /**
   * Computed once at construction, so a client built before the cutoff keeps pinning after the
   * cutoff passes.
   */
  private final boolean expired = System.currentTimeMillis() > EXPIRES_ON_MILLIS;

  /**
   * 15 seconds in milliseconds; pinned connections use it for connect and read timeouts, other
   * connections only for read.
   */
  private final int READ_TIMEOUT = 15 * 1000;
  public PinningOkClient(Context context) {
    try {
      final String PINSTORE_PASSWORD = "PINSTORE_PASSWORD_PLACEHOLDER";
      InputStream str = context.getAssets().open("secret.pinstore");

      // Trust only the certificates in the bundled pin store
      KeyStore keyStore;
      try {
        keyStore = KeyStore.getInstance("BKS");
        keyStore.load(str, PINSTORE_PASSWORD.toCharArray());
      } finally {
        // The stream is closed whether or not loading the keystore succeeds.
        str.close();
      }

      ssl = SSLContext.getInstance("TLS");
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
      trustManagerFactory.init(keyStore);
      ssl.init(null, trustManagerFactory.getTrustManagers(), null);
    }
    catch (Exception th) {
      throw new Error("Pins unavailable, refusing to proceed", th);
    }
  }

  @Override protected HttpURLConnection openConnection(Request request) {
    try {
      HttpURLConnection connection;
      if (verify && request.getUrl().startsWith(BuildUtil.getBaseUrl()) && !expired) {
        HttpsURLConnection httpsConn = (HttpsURLConnection) new URL(request.getUrl()).openConnection();
        connection = httpsConn;
        httpsConn.setSSLSocketFactory(ssl.getSocketFactory());
        httpsConn.setConnectTimeout(READ_TIMEOUT);
        httpsConn.setReadTimeout(READ_TIMEOUT);
      }
      else {
        if (expired) {
          Log.e("pinning-client", "Certificate is expired, proceeding without trust...");
        }
        connection = super.openConnection(request);
        connection.setReadTimeout(READ_TIMEOUT);
      }
      return connection;
    }
    catch(Throwable th){
      // This override declares no checked exceptions, so errors from opening the URL pass through
      // sneakyThrow unchanged.
      throw sneakyThrow(th);
    }
  }

  // Rethrows any throwable as-is, without wrapping checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
