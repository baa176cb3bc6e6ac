// Stand-in for Google Play services' safe-parcel reader (not served as a jar): only the members this app calls.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

/** Holds the reader's parse error, so that it is reached as a.a (a class cannot nest its own name). */
interface ReaderErrors {
    /** Thrown when a safe parcel is malformed. */
    class a extends RuntimeException {
        public a(String message, Parcel p) {
            super(message + " Parcel: pos=" + p.dataPosition() + " size=" + p.dataSize());
        }
    }
}
