// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.twitternetwork;

/** A completed sign-in: the user's token, screen name and id. */
public class TwitterAuthResponse {
    private final TwitterAuthToken authToken;
    private final String userName;
    private final long userId;

    public TwitterAuthResponse(TwitterAuthToken authToken, String userName, long userId) {
        this.authToken = authToken;
        this.userName = userName;
        this.userId = userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }
}
