// Stand-in for the Twitter SDK identity kit pieces missing from the tree (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.identity;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthException;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthResponse;

/** Told how an authorization ended. */
interface OnAuthCompleteListener {
    void onSuccess(TwitterAuthResponse response);

    void onFailure(TwitterAuthException exception);
}
