// Stand-in for the Google Maps Android API (not served as a jar): only the members this app calls.
package com.google.android.gms.maps.model;

/** Where a map camera looks from. */
public final class CameraPosition {
    private final int versionCode;
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(int versionCode, LatLng target, float zoom, float tilt, float bearing) {
        this.versionCode = versionCode;
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
