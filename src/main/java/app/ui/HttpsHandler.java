/*
 * Https stream handler built on the reflective base with the platform okhttp handler class, which
 * wraps every connection it opens in an HttpsConnection carrying the shared context and options.
 * Instances come only from HttpsFactory, which refuses to build one when the handler class failed
 * to initialize.
 */
package app.ui;

import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public final class HttpsHandler extends ReflectiveUrlHandler {
    
    private HttpsHandler(ExecutorContext context, ConnectionOptions config) {
        super(context, config, "com.android.okhttp.HttpsHandler");
    }

    @Override
    protected final URLConnection openConnection(URL u) {
        URLConnection connection = super.openConnection(u);
        return wrapConnection(connection);
    }

    @Override
    protected final URLConnection openConnection(URL u, Proxy proxy) {
        URLConnection connection = super.openConnection(u, proxy);
        return wrapConnection(connection);
    }

    /**
     * ThreadDeath is rethrown so thread stopping still works; any other failure, including a
     * connection that is not an HttpsURLConnection, is reported and turned into a null connection
     * for the caller of openConnection.
     */
    private URLConnection wrapConnection(URLConnection connection) {
        try {
            return new HttpsConnection((HttpsURLConnection) connection, context, config);
        } catch (ThreadDeath td) {
            throw td;
        }
        catch (Throwable t) {
            ErrorReporter.report(t);
            return null;
        }
    }

    @Override final protected String protocolName() {
        return "https";
    }

    /** Creating an okhttp stream handler for https. */
    public static final class HttpsFactory implements HandlerFactory {

        @Override
        public final ProtocolHandler createHandler(ExecutorContext context,
                ConnectionOptions config) throws ClassNotFoundException {
            if (!HttpsHandler.isInitialized()) {
                throw new ClassNotFoundException(HttpsHandler.getInitError().toString());
            }
            return new HttpsHandler(context, config);
        }
    }
}
