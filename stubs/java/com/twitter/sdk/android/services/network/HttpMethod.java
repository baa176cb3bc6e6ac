// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.services.network;

/** HTTP request methods. */
public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
}
