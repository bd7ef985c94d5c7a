/*
 * Walks from home to the first station in the stations list and opens its map. It checks that the
 * map marks that one station, ends its camera on it and shows its name in the info window, and
 * that a tap on the window returns to a station screen. The expected names come from what the
 * station screen shows, not from fixed text.
 */
package com.quavoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A station's map: its marker from the locations table, its info window, and the tap on it. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Rule
    public final ApiServer server = new ApiServer();

    @Test
    public void stationMapShowsItsMarkerAndLeadsBackToTheStation() {
        MainActivity main = App.start();
        App.tap(main, R.id.station);
        FragmentBusStations stations = App.awaitScreen(main, FragmentBusStations.class);
        ListView list = (ListView) stations.getView().findViewById(R.id.listview);
        // The list fills asynchronously, so the test waits for at least one entry.
        App.await(() -> list.getCount() > 0);
        // Builds row 0 through the adapter, with no drawn rows needed, and clicks it directly.
        list.getAdapter().getView(0, null, list).performClick();
        FragmentBusStation station = App.awaitScreen(main, FragmentBusStation.class);
        String name = ((TextView) station.getView().findViewById(R.id.name)).getText().toString();

        App.tap(main, R.id.view_map);
        FragmentMap map = App.awaitScreen(main, FragmentMap.class);
        GoogleMap googleMap = ((MapView) map.getView().findViewById(R.id.mapview)).getMap();
        List<Marker> markers = googleMap.getMarkers();
        assertEquals(1, markers.size());
        Marker marker = markers.get(0);
        assertEquals(name, marker.getTitle());
        List<CameraUpdate> moves = googleMap.getCameraMoves();
        // Only the last camera move is compared, within 1e-6 degrees, so the final view must
        // centre on the marker.
        assertEquals(marker.getPosition().latitude, moves.get(moves.size() - 1).getTarget().latitude, 1e-6);
        assertEquals(marker.getPosition().longitude, moves.get(moves.size() - 1).getTarget().longitude, 1e-6);

        View window = googleMap.showInfoWindow(marker);
        assertEquals(name, ((TextView) window.findViewById(R.id.title)).getText().toString());
        googleMap.performInfoWindowClick(marker);
        assertTrue(App.screen(main) instanceof FragmentBusStation);
    }
}
