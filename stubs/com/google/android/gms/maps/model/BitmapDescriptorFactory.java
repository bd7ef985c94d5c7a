/*
 * Decodes no bitmap; it only keeps the id.
 */
package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (which needs Google Play services on a device): makes marker images. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
