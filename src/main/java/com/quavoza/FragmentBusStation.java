/*
 * Shows a station's name, address and description, read from the locations content provider for
 * the id given in the LOCATION_ID argument. A View Map tap is forwarded to the hosting Activity,
 * which must implement ViewMapClickListener because the fragment casts its context to that
 * interface.
 */
package com.quavoza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavoza.providers.LocationsTable;
import com.quavoza.utils.AppUtils;

@SuppressLint("NewApi")
public class FragmentBusStation extends Fragment implements OnClickListener {
	public static String LOCATION_ID = "location_id";		
	public static String FROM_BUS_STATION = "from_bus_station";
	
	Context mContext;
	private AppUtils appu = new AppUtils();
	Button vViewMapBttn;
	private int locationId = 0;
	ViewMapClickListener iViewMapClickListener;
	TextView vName, vAddress, vDescription;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bus_station, container, false);
		
		mContext = getActivity();
		locationId = getArguments().getInt(LOCATION_ID);
		// Filters on the id column, with the integer quoted inside the selection string, for
		// example id="7".
		Cursor cursor = mContext.getContentResolver().query(
			LocationsTable.CONTENT_URI, null,
            "id=\"" + locationId + "\"", null, null);
        if(cursor != null) {
        	// Only the first matching row is used. With no row, the three text views are neither
        	// looked up nor filled, and the layout's own text stays.
        	if(cursor.moveToFirst()) {	
        		cursor.getInt(cursor.getColumnIndexOrThrow("id"));		        
    			String name = cursor.getString(cursor.getColumnIndexOrThrow(
    					"stationName"));
    			String address = cursor.getString(cursor.getColumnIndexOrThrow(
    					"stationAddress"));
    			
    			String description = cursor.getString(cursor.getColumnIndexOrThrow(
    					"stationDesc"));
	        	
	        	vName = (TextView) rootView.findViewById(R.id.name);
	        	vAddress = (TextView) rootView.findViewById(R.id.address);
	        	vDescription = (TextView) rootView.findViewById(R.id.description);
	        	vName.setText(name);
	        	vAddress.setText(address);
	        	vDescription.setText(description);
        	}
        	// The cursor is closed whether or not a row was found.
        	cursor.close();
        }
        
        
		vViewMapBttn = (Button) rootView.findViewById(R.id.view_map);
		vViewMapBttn.setOnClickListener(this);
		// Throws ClassCastException during view creation if the hosting Activity does not
		// implement ViewMapClickListener.
		iViewMapClickListener = (ViewMapClickListener) mContext;
		
		SpannableString s = new SpannableString("Station Details".toUpperCase());
        s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(),
        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Activity) mContext).getActionBar().setTitle(s);
        
		return rootView;
	}
	
	@Override
	public void onStart() {
	super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		((MainActivity) mContext).setDrawerHighlight(3, false);
	}

	/**
	 * Implemented by the host Activity. It receives the tapped view, the location id, and a flag
	 * saying whether the request came from the station screen.
	 */
	public interface ViewMapClickListener {
		public void onViewMapClick(View v, int locationID, boolean fromBusStation);
	}


	@Override
	public void onClick(View v) {
		// Passes this station's id and true for fromBusStation, marking the request as coming from
		// this screen.
		iViewMapClickListener.onViewMapClick(v, locationId, true);
	}

}
