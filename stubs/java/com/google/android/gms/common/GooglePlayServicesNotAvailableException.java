// Stand-in for Google Play services (not served as a jar): only the members this app calls.
package com.google.android.gms.common;

/** Google Play services are missing on the device. */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
