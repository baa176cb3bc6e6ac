// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.network;

import java.io.InputStream;

/** What NetworkUtils pins TLS connections to. */
public interface PinningInfoProvider {
    /** A keystore of trusted certificates, or null for the platform's trusted certificates. */
    InputStream getKeyStoreStream();

    String getKeyStorePassword();

    /** Hex SHA-1 hashes of trusted SubjectPublicKeyInfo; one must be in each chain. None: no pin check. */
    String[] getPins();
}
