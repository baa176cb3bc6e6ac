/*
 * Callback for an asynchronous token call: onSuccess gets the parsed result, onFailure the wrapped
 * error.
 */
package com.twitter.sdk.android.services.twitternetwork.internal.oauth;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthException;

public interface OnOAuthTokenCompleteListener<T> {
    void onSuccess(T result);

    void onFailure(TwitterAuthException exception);
}
