/*
 * Unchecked exception for authentication failures, optionally wrapping the underlying cause, such
 * as a Volley error.
 */
package com.twitter.sdk.android.services.twitternetwork;

public class TwitterAuthException extends RuntimeException {
    public TwitterAuthException(String message) {
        super(message);
    }

    public TwitterAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
