/*
 * Lists the stored locations from the local content provider inside a pull-to-refresh layout, and
 * passes row taps to the hosting activity. Pulling down posts the refresh spinner and calls
 * locationsGet(true) on an ApiUtils instance that this fragment has been registered with.
 * displayBusStations stops the spinner and re-queries the whole table into a new adapter. onPause,
 * onStop and onDestroy all call cancel() on that ApiUtils instance and stop the spinner. A nested
 * dialog fragment lets the user pick a day and writes the formatted day into a given TextView.
 */
package com.quavoza;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavoza.providers.LocationsTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.MyCursorAdapterLocations;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FragmentBusStations extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private ListView list;
    private AppUtils appu = new AppUtils();
    private LinearLayout resultsLin;
    private ApiUtils apiu;
    Context mContext;
    LocationClickListener iLocationClickListener;
    FixedSwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		View myView = inflater.inflate(R.layout.fragment_bus_stations, container, false);
		
		mContext = getActivity();
		apiu = new ApiUtils(mContext);
		apiu.setFragmentBusStations(this);

		// Throws ClassCastException here, when the view is first built, if the hosting activity
		// does not implement LocationClickListener.
		iLocationClickListener = (LocationClickListener)mContext;
		
		list = (ListView)myView.findViewById(R.id.listview);
		
		// The layout must declare this view as a FixedSwipeRefreshLayout, or the cast fails.
		swipeLayout = (FixedSwipeRefreshLayout) myView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
        swipeLayout.setHapticFeedbackEnabled(true);
        
        // Fills the list from what is already stored, without waiting for a network refresh.
        displayBusStations(0);
        
        // Uppercases the title and spans the font over the whole text, from 0 to its length.
        SpannableString string = new SpannableString("Locations".toUpperCase());
        string.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActivity().getActionBar().setTitle(string);
		
		return myView;
    }

    @Override
	public void onRefresh() {
    	refreshResults();	
	}
    
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)mContext).setDrawerHighlight(3, false);
    }
    
    public void displayBusStations(int i) {
    	// Ends any spinner that refreshResults started, so this also serves as the end of a
    	// refresh.
    	swipeLayout.setRefreshing(false);
    	
    	// With no projection, selection or sort order, this returns every row and column in the
    	// provider's default order. The cursor passes to the adapter and is not closed here.
    	Cursor curLocations = mContext.getContentResolver().query(LocationsTable.CONTENT_URI, null , null, null, null);
    	// The fragment is passed as the adapter's third argument; it is a View.OnClickListener,
    	// and onClick below expects each tapped view to carry an Integer tag.
    	MyCursorAdapterLocations myCursorAdapterLocations = new MyCursorAdapterLocations(mContext, curLocations, this);
    	list.setAdapter(myCursorAdapterLocations);		
    }
    
    public static interface ScheduleItemClickListener {
        public void onScheduleItemClick(View v, String sId, boolean isDeparture);
    }
    
    private void refreshResults() {
    	Slog.d("result");
    	// Posting defers the spinner start to the layout's queued work instead of setting it
    	// straight away.
    	swipeLayout.post (new Runnable() {
            @Override
        public void run() {
        	swipeLayout.setRefreshing(true);
            }
    	}
    	);
    	apiu.locationsGet(true);
    }
	
	/**
	 * v must be a TextView. timeInMillis becomes the dialog's date field and pressedDate becomes
	 * its dateShow field, in the order the constructor expects.
	 */
	public void showDatePickerDialog(android.view.View v, long timeInMillis, long pressedDate) {
	    DatePickerFragment newFragment = new DatePickerFragment((TextView) v, timeInMillis, pressedDate);
	    newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * A static nested class, so that the framework can make it again, that keeps its arguments in
	 * fields. The ValidFragment lint check is suppressed for it.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	    /**
	     * dateTextView receives the picked day. dateShow is overwritten in onDateSet.
	     */
	    TextView dateTextView;
	    long dateShow, date;
	    
	    /**
	     * The framework recreates the dialog through this constructor. The fields then keep their
	     * defaults, a null view and zero longs, and onDateSet needs dateTextView to be set.
	     */
	    public DatePickerFragment() {}
	    
	    public DatePickerFragment(TextView dateTextView, long date, long dateShow) {
	    	this.dateShow = dateShow;
	    	this.date = date;
	    	this.dateTextView = dateTextView;
	    }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Date curDate = new Date();
	        // The picker starts on today's date in the device's default time zone; the stored date
	        // and dateShow do not set the starting day.
	        Calendar c = GregorianCalendar.getInstance();
	        c.setTime(curDate);
	        int year = c.get(Calendar.YEAR);
	        // Calendar.MONTH is zero-based, which matches the month DatePickerDialog expects:
	        // January is 0 and March is 2.
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }
	    
	    @Override
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        // Builds local midnight of the chosen day, using the zero-based month exactly as the
	        // dialog reports it.
	        GregorianCalendar c = new GregorianCalendar(year, month, day);
	        dateShow = c.getTimeInMillis();
	        dateTextView.setText(new AppUtils().formatShortJavaDate(dateShow));
	    }
	}
    
    public interface LocationClickListener {
        public void onLocationClick(View v, int id);
    }
    
	@Override
	public void onClick(View v) {
		Slog.d("schedule item click");
        // The tapped view's tag must be an Integer; a missing tag or another type throws here.
        iLocationClickListener.onLocationClick(v, (Integer)v.getTag());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops any ApiUtils work and the spinner once the fragment is no longer visible.
		apiu.cancel();
		swipeLayout.setRefreshing(false);
		Slog.d("onStop()");
    }
	
	 @Override
	  public void onDestroy() {
	    super.onDestroy();
	    // apiu is null if onCreateView never ran, hence the check. Any exception is printed,
	    // reported to Crashlytics and not rethrown.
	    try {
			if (apiu != null) {
				apiu.cancel();
			}
			Slog.d("onDestroy()");
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    }
	    
	  }
    
    @Override
    public void onPause() {
        super.onPause();
        // apiu is set in onCreateView, so this call needs the view to have been created.
        apiu.cancel();
        Slog.d("onPause() Bus Stations");
        if (swipeLayout != null) {
        	swipeLayout.setRefreshing(false);
        	// Drops the layout's cached drawing bitmap and stops any animation running on it.
        	swipeLayout.destroyDrawingCache();
        	swipeLayout.clearAnimation();
        }
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }

}
