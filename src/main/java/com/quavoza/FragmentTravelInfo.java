/*
 * Lists travel-information entries built from two string-array resources and forwards row clicks
 * to the host activity. onCreateView inflates the list layout, keeps the activity as a
 * TravelInfoClickListener and fills the ListView through displayDepartures. The adapter is given
 * this fragment, and clicks that reach onClick are passed on with the view and its tag string.
 * onResume highlights drawer entry 4 through MainActivity.
 */
package com.quavoza;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavoza.utils.AppUtils;
import com.quavoza.utils.MyArrayAdapterTravelInfo;
import com.quavoza.utils.TravelInfoObject;

public class FragmentTravelInfo extends Fragment implements View.OnClickListener {
	
	static final String TRAVEL_INFO_TAG = "travel_info_tag";
	
	Context mContext;

	TravelInfoClickListener iTravelInfoClickListener;
	
	public interface TravelInfoClickListener {
		public void onTravelInfoClick(View v, String fragmentTag);
	}

	private AppUtils appu = new AppUtils();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mylist, container, false);
        
        mContext = getActivity();
        
        // A host activity that does not implement TravelInfoClickListener makes this cast throw
        // ClassCastException.
        iTravelInfoClickListener = (TravelInfoClickListener) mContext;
        
        displayDepartures(null, rootView);
        
        return rootView;
    }
	
	@Override
	public void onResume() {
		// mContext comes from onCreateView and must be a MainActivity, or the cast below throws.
		super.onResume();
		
		((MainActivity) mContext).setDrawerHighlight(4,false);
	}

	/**
	 * Row i pairs tag i with title i, so the titles array needs at least as many entries as the
	 * tags array, or this throws ArrayIndexOutOfBoundsException; for example, 3 tags and 4 titles
	 * give 3 rows and drop the fourth title.
	 */
	public void displayDepartures(ContentValues[] jString, View v) {
		
		String[] travelInfoStringArray = getResources().getStringArray(R.array.travel_info_array);
		String[] travelInfoTagsArray = getResources().getStringArray(R.array.travel_info_tags);
		
		TravelInfoObject[] travelInfoArray = new TravelInfoObject[travelInfoTagsArray.length];
				
		for (int i = 0; i < travelInfoTagsArray.length; i++) {
			String tag = travelInfoTagsArray[i];
			String title = travelInfoStringArray[i];
			travelInfoArray[i] = new TravelInfoObject(tag, title); 
		}
		
		MyArrayAdapterTravelInfo adapter = new MyArrayAdapterTravelInfo(mContext, R.layout.row_bus_station, travelInfoArray, this);          

		ListView listView = (ListView) v.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		
	}
	
	@Override
	public void onClick(View v) {
		iTravelInfoClickListener.onTravelInfoClick(v, v.getTag().toString());
		
	}
	public void onStart() {
		super.onStart();
	}
}
