// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.network;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Builds TLS socket factories that trust the provider's certificates and check its pins. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static SSLSocketFactory createSslSocketFactory(PinningInfoProvider provider)
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = null;
        InputStream in = provider.getKeyStoreStream();
        if (in != null) {
            try {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                String password = provider.getKeyStorePassword();
                keyStore.load(in, password == null ? null : password.toCharArray());
            } finally {
                in.close();
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        X509TrustManager base = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                base = (X509TrustManager) tm;
                break;
            }
        }
        if (base == null) {
            throw new GeneralSecurityException("No X509TrustManager");
        }
        Set<String> pins = new HashSet<String>();
        if (provider.getPins() != null) {
            for (String pin : provider.getPins()) {
                pins.add(pin.toLowerCase(Locale.US));
            }
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new PinningTrustManager(base, pins) }, null);
        return context.getSocketFactory();
    }

    private static final class PinningTrustManager implements X509TrustManager {
        private final X509TrustManager base;
        private final Set<String> pins;

        PinningTrustManager(X509TrustManager base, Set<String> pins) {
            this.base = base;
            this.pins = pins;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Client certificates not supported!");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            base.checkServerTrusted(chain, authType);
            if (pins.isEmpty()) {
                return;
            }
            for (X509Certificate cert : chain) {
                if (pins.contains(spkiSha1(cert))) {
                    return;
                }
            }
            throw new CertificateException("No valid pins found in chain!");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return base.getAcceptedIssuers();
        }

        private static String spkiSha1(X509Certificate cert) throws CertificateException {
            try {
                byte[] digest = MessageDigest.getInstance("SHA1").digest(cert.getPublicKey().getEncoded());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format(Locale.US, "%02x", b & 0xFF));
                }
                return sb.toString();
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }
    }
}
