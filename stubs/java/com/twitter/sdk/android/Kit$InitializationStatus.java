// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android;

/** Where a Kit is in its start-up. */
public enum Kit$InitializationStatus {
    PENDING,
    INITIALIZING,
    INITIALIZED
}
