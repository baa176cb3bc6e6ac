// Stand-in for the Facebook Android SDK 3 (not served): only the members this app calls.
package com.facebook;

/** The outcome of a Request: an error, or null when it succeeded. */
public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
