/*
 * Accepts a null position, where Google Maps' MarkerOptions throws IllegalArgumentException.
 */
package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (which needs Google Play services on a device): what a new marker holds. */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Where the info window sits on the marker; no window is drawn here, so it is not kept. */
    public MarkerOptions infoWindowAnchor(float u, float v) {
        return this;
    }
}
