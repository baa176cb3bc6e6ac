// Stand-in for Google Play services (not served as a jar): only the members this app calls.
package com.google.android.gms.common;

/** Google Play services need the user's action (install, update, enable). */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
