/*
 * MapView.getMapAsync calls this with its map.
 */
package com.google.android.gms.maps;

/** Stand-in for Google Maps (which needs Google Play services on a device): told when the map is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
