// Stand-in for the Twitter SDK identity kit pieces missing from the tree (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.identity;

import android.content.Context;

import com.twitter.sdk.android.services.network.PinningInfoProvider;

import java.io.InputStream;

/**
 * The SDK's bundled certificate store and pins are not part of this build: connections trust the
 * platform's certificates and no pin is checked.
 */
class TwitterPinningInfoProvider implements PinningInfoProvider {
    TwitterPinningInfoProvider(Context context) {
    }

    @Override
    public InputStream getKeyStoreStream() {
        return null;
    }

    @Override
    public String getKeyStorePassword() {
        return null;
    }

    @Override
    public String[] getPins() {
        return new String[0];
    }
}
