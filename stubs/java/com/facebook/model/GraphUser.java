// Stand-in for the Facebook Android SDK 3 (not served): only the members this app calls.
package com.facebook.model;

/** A Facebook user as the Graph API returns it. */
public interface GraphUser {
    String getId();
}
