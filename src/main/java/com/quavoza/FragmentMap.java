/*
 * Shows bus stations from LocationsTable as markers on an embedded MapView and reports info-window
 * taps to the host activity. onCreateView reads the station id and origin flag from the arguments
 * and forwards view creation to the MapView; onResume forwards resume and asks for the map
 * asynchronously. When onMapReady arrives, the map is cleared and refilled from nextCursor through
 * addMarkersToMap, and a one-shot layout listener then centres the camera on the markers.
 * mAttMarkers and mMap are shared between these steps, and the map-dependent handlers do nothing
 * until mMap is set.
 */
package com.quavoza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import com.crashlytics.android.Crashlytics;
import com.quavoza.providers.LocationsTable;
import com.quavoza.utils.AppUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FragmentMap extends Fragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, SeekBar.OnSeekBarChangeListener, OnMapReadyCallback {
	private GoogleMap mMap;
	private MapView mapView;
	private Context mContext;

	/**
	 * One id serves both as the query filter in nextCursor and as the value sent on info-window
	 * clicks; it stays 0 when the argument is missing.
	 */
	private int mLocationId=0;
	private boolean mFromBusStation = false;
	/**
	 * Rebuilt on every addMarkersToMap call; the layout listener reads only the keys, to take
	 * marker positions for the camera bounds.
	 */
	private HashMap<Marker, String> mAttMarkers = new HashMap<Marker, String>();
	private MapInfoWindowClickListener mapInfoWindowClickListener;

	/**
	 * Filled by nextCursor from the first matching row; empty until a row is found.
	 */
	private String mStationName = "";
	private AppUtils appu = new AppUtils();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout._mapview, container, false);
		mContext=getActivity();
		
        try {
        	// If there are no arguments the exception is caught and logged, so mLocationId stays 0
        	// and mFromBusStation stays false.
        	mLocationId = getArguments().getInt(FragmentBusStation.LOCATION_ID,0);
        	mFromBusStation = getArguments().getBoolean(FragmentBusStation.FROM_BUS_STATION,false);
        }
        catch(Exception e) {
        	e.printStackTrace();
        	Crashlytics.logException(e);
        }		

        // The host activity must implement MapInfoWindowClickListener, or this cast throws
        // ClassCastException while the view is being created.
        mapInfoWindowClickListener = (MapInfoWindowClickListener) mContext;

		mapView = (MapView) v.findViewById(R.id.mapview);
		// MapView needs every lifecycle call forwarded to it, starting with onCreate and the saved
		// state; onResume, onDestroy and onLowMemory below do the rest.
		mapView.onCreate(savedInstanceState);
		
		return v;
	}
	
	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
		
		// This is requested on every resume, so onMapReady runs again each time the fragment comes
		// back: markers are rebuilt and a new layout listener is added.
		mapView.getMapAsync(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			// A failure while the map view is torn down is logged and swallowed, so the rest of
			// destruction goes on.
			mapView.onDestroy();
		}
		catch(Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		mapView.onLowMemory();
	}	
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		
		Slog.d("mapReady");
		
	    mMap.getUiSettings().setZoomControlsEnabled(false);
	    
		// Clearing first keeps repeated onMapReady calls from stacking duplicate markers on the
		// map.
		mMap.clear();
		addMarkersToMap();
		
		// Both the adapter and its inflater come from the host, so mContext has to be an Activity
		// here.
		mMap.setInfoWindowAdapter(new PopupAdapter((Activity) mContext, ((Activity) mContext).getLayoutInflater()));
        
		mMap.setOnInfoWindowClickListener(this);
		
		mMap.setContentDescription("Map of bus stations");

		if(mapView.getViewTreeObserver().isAlive()) {
			// The listener removes itself on its first call, so the camera moves once for each
			// registration and later layout passes leave the user's panning alone.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @SuppressLint("NewApi")
				@Override
		        public void onGlobalLayout() {
					LatLngBounds.Builder latlngBuilder = new LatLngBounds.Builder();
					
					Iterator it = mAttMarkers.entrySet().iterator();
				    while (it.hasNext()) {
				        Map.Entry pairs = (Map.Entry)it.next();
				        Marker m = (Marker) pairs.getKey();

				        latlngBuilder.include(m.getPosition());				        
				    }

				    LatLngBounds latlngBounds;
					try {
						// LatLngBounds.Builder.build throws IllegalStateException when no point
						// was included, which happens when the query returned no rows; the catch
						// then builds from two fixed corner points instead.
						latlngBounds = latlngBuilder.build();		        				        	
					}
					catch(Exception e) {
						latlngBuilder.include(new LatLng(40.695007, -73.992330));
						latlngBuilder.include(new LatLng(40.804314, -73.947520));
						latlngBounds = latlngBuilder.build();
					}
				    
				    // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so older
				    // devices use the older method name.
				    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    } else {
				        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				    }		    
				    
				    try {
					    // Zoom stays fixed at 16 and only the centre of the bounds is used; for
					    // example, markers at latitudes 1 and 3 on one longitude centre the camera
					    // at latitude 2.
					    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlngBounds.getCenter(), 16f);
					    mMap.moveCamera(update);			    	
				    }
				    catch(Exception e) {
				    	e.printStackTrace();
				    }
		        }	  
		    });
		}
	}
	
	private void addMarkersToMap() {			
		mAttMarkers.clear();
		// nextCursor has already moved to the first row, and the moveToFirst below rewinds to it
		// anyway, so every matching row gets a marker.
		Cursor cursor = nextCursor();    	
		if(cursor != null && cursor.moveToFirst()) {
			Slog.d("mIsRedemptionPoints cursor");
			LatLng latLng=null;
			
			do  {			
				// Coordinates are stored as text and parsed here; a non-numeric value throws
				// NumberFormatException and stops the loop.
				double lat = Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("mapLat")));
				double lon = Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("mapLon")));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("stationName"));
				String locationId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
				// The snippet is the address, a blank line, then the description; a null column
				// shows up as the text "null" through string concatenation.
				String address = cursor.getString(cursor.getColumnIndexOrThrow("stationAddress")) +"\n\n"+ cursor.getString(cursor.getColumnIndexOrThrow("stationDesc"));
				
				latLng = new LatLng(lat, lon);						
	
				Marker m = mMap.addMarker(new MarkerOptions()
						.position(latLng)
						.title(name)
						.snippet(address)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
						.infoWindowAnchor(0.5f, 0.3f));		
				
				mAttMarkers.put(m, locationId);
			}
			while(cursor.moveToNext());		

			// The camera jumps at once to the last row's position; the layout listener in
			// onMapReady may recentre it later on the middle of all markers.
			setCenter(latLng);
		}		    			
		// The cursor is closed whether or not it had rows; nextCursor leaves closing to this
		// caller.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	private void setCenter(LatLng latLng) {
		float zoom = 16;

		try {
		    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
		    mMap.moveCamera(update);			    	
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
	    }		
	}
	
	/**
	 * mMap is null until onMapReady has run, so the handlers below do nothing before the map
	 * exists.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			return false;
		}
		return true;
	}
	
	public void onClearMap(View view) {
		if (!checkReady()) {
			return;
		}
		
		mMap.clear();
	}

	public void onResetMap(View view) {
		if (!checkReady()) {
			return;
		}
		
		// Resetting clears the map and queries again, which also rebuilds mAttMarkers.
		mMap.clear();
		addMarkersToMap();
	}

	public void onToggleFlat(View view) {
		if (!checkReady()) {
			return;
		}
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!checkReady()) {
			return;
		}
		
		seekBar.getProgress();
	}	
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}	
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Sends the fragment's own mLocationId and flag with a null view; the tapped marker and
		// its entry in mAttMarkers are not consulted.
		mapInfoWindowClickListener.onMapInfoWindowClick(null, mLocationId, mFromBusStation);				
	}
	
	public interface MapInfoWindowClickListener {
		public void onMapInfoWindowClick(View v, int locationId, boolean fromBusStation);
	}
    
	private Cursor nextCursor() {
		Cursor cursor;  
	
		ContentResolver cr = mContext.getContentResolver();
		// Matches rows whose id equals mLocationId, so usually at most one station is returned.
		cursor = cr.query(LocationsTable.CONTENT_URI, null, "id=\""+mLocationId+"\"", null, null);
    	    	
		// Reads only the first row, to set mStationName, and returns the cursor still open on that
		// row.
		if (cursor != null && cursor.moveToFirst()) {
			@SuppressWarnings("unused")
			int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			mStationName = cursor.getString(cursor.getColumnIndexOrThrow("stationName"));

			@SuppressWarnings("unused")
			String address;
			@SuppressWarnings("unused")
			String desc;
			
			address = cursor.getString(cursor.getColumnIndexOrThrow("stationAddress"));				
			desc = cursor.getString(cursor.getColumnIndexOrThrow("stationDesc"));
		}		

		return cursor;
	}	
	
	@Override
	public void onStart() {
		super.onStart();
	}	
}
