/*
 * Delegates every socket-creation and cipher-suite call to another SSLSocketFactory and passes
 * each created socket through wrapSocket, which hands SSLSocket results to TlsSocket together with
 * the shared session cache and connection options. Sockets that are not SSLSockets, and null, pass
 * through unchanged. If wrapping fails, the error is reported and the delegate's socket is
 * returned instead of an exception.
 */
package app.ui;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wrapper for SSLSocketFactory that wraps all SSLSockets in TlsSockets.
 * */
public final class TlsSocketFactoryWrapper extends SSLSocketFactory {
    private SSLSocketFactory delegate;
    /**
     * The same session cache and options instances are passed to every TlsSocket this factory
     * creates.
     */
    private ExecutorContext sessionCache;
    private ConnectionOptions policy;

    public TlsSocketFactoryWrapper(SSLSocketFactory delegate,
                                   ExecutorContext sessionCache,
                                   ConnectionOptions policy) {
        super();

        this.delegate = delegate;
        this.sessionCache = sessionCache;
        this.policy = policy;
    }

    public final SSLSocketFactory getDelegate() {
        return delegate;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    private Socket wrapSocket(Socket socket) {
          if (socket != null && socket instanceof SSLSocket) {
            try {
                socket = new TlsSocket((SSLSocket) socket, sessionCache, policy);
            } catch (ThreadDeath t) {
                throw t;
            } catch (Throwable e) {
                // Wrapping failed: report the error and fall back to the plain socket
                ErrorReporter.report(e);
            }
        }

        return socket;
    }

    @Override
    public final Socket createSocket(Socket socket, String hostname, int port, boolean autoClose)
        throws IOException
    {
        // Layered form: the delegate builds TLS over an existing socket, and the result is wrapped
        // like the others.
        return wrapSocket(delegate.createSocket(socket, hostname, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort)
        throws IOException {
        return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(
            InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return wrapSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket() throws IOException {
        // The unconnected socket from the no-argument form is wrapped as well when it is an
        // SSLSocket.
        return wrapSocket(delegate.createSocket());
    }
}
