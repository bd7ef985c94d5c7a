/*
 * Its lifecycle methods do nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps' map view (its map is drawn by Google Play services on a device, which
 * no machine here has). A plain, empty view: it draws no map and hands its GoogleMap to the callback.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, even before onCreate; Google Maps waits until its map is ready.
        callback.onMapReady(map);
    }

    /** The map that getMapAsync hands on, for tests. */
    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
