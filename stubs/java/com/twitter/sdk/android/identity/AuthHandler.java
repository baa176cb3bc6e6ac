// Stand-in for the Twitter SDK identity kit pieces missing from the tree (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;

/** One way of authorizing: it starts from an activity and takes that activity's result. */
abstract class AuthHandler {
    protected final TwitterAuthConfig authConfig;
    protected final OnAuthCompleteListener listener;
    protected final int requestCode;

    AuthHandler(TwitterAuthConfig authConfig, OnAuthCompleteListener listener, int requestCode) {
        this.authConfig = authConfig;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /** Starts authorizing; false when it could not start. */
    abstract boolean start(Activity activity);

    /** Takes an activity result; false when it was not this handler's. */
    abstract boolean handleResult(int requestCode, int resultCode, Intent data);
}
