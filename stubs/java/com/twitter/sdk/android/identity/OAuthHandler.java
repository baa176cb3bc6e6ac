// Stand-in for the Twitter SDK identity kit pieces missing from the tree (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthException;

/**
 * Web sign-in. The SDK's sign-in web screen is not part of this build, so the authorization ends
 * with a failure, reported on the main thread once it has been recorded as in progress.
 */
class OAuthHandler extends AuthHandler {
    OAuthHandler(TwitterAuthConfig authConfig, OnAuthCompleteListener listener, int requestCode) {
        super(authConfig, listener, requestCode);
    }

    @Override
    boolean start(Activity activity) {
        Util.postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new TwitterAuthException("Web sign-in is not available"));
            }
        });
        return true;
    }

    @Override
    boolean handleResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
