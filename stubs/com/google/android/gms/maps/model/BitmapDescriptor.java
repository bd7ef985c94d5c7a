/*
 * Exposes its resource id, which Google Maps keeps hidden.
 */
package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (which needs Google Play services on a device): a marker's image, by resource id. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
