// Stand-in for the Google Maps Android API (not served as a jar): only the members this app calls.
package com.google.android.gms.maps.model;

/** A map tile: its size in pixels and its image bytes. */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
