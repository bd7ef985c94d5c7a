/*
 * Drives a RecyclerView from a list given to setItems. For each position getItemViewType parses
 * the journey's date text as device-local time and compares it with a fresh reference time from
 * AppUtils.setNycDateTime. onCreateViewHolder then inflates the layout for that type, and
 * onBindViewHolder fills the route and a formatted date and sets the row's click handler. The bind
 * step repeats the parse but logs a comparison against the journey's own stored reference time. A
 * click passes the journey's order item id through switchContent to MainActivity.onJourneyClick.
 */
package com.quavoza.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavoza.MainActivity;
import com.quavoza.R;
import com.quavoza.Slog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * RecyclerView adapter for journeys. Rows whose time is already past, or can't be read, get the
 * grey layout, and the others get the green one.
 */
public class JourneyListAdapter extends RecyclerView.Adapter<JourneyListAdapter.JourneyViewHolder> {

    AppUtils appu = new AppUtils();
	
/**
 * Created once from the constructor's context and used for every row.
 */
private final LayoutInflater mInflater;
private int mRowLayout;
/**
 * Supplies the "at" string while binding and, in switchContent, the MainActivity that receives
 * clicks.
 */
private Context mContext;
	
/**
 * Null until setItems; the reference is kept as given, so later changes to the list show only
 * after a notify call.
 */
private List<Journey> mItems;

    /**
     * Final fields with constant initializers, which lets them serve as case labels in
     * onCreateViewHolder.
     */
    final int TYPE_GREY = 1;
    final int TYPE_GREEN = 2;

    public JourneyListAdapter(Context context, int layout) {

    	 this.mContext = context;
    	 this.mInflater = LayoutInflater.from(context);
         this.mRowLayout = layout;
    }

    @Override
    public JourneyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        switch(viewType){
            case TYPE_GREY:
                view = mInflater.inflate(R.layout.row_journey_grey, viewGroup, false);
                return new JourneyViewHolder(view);
            case TYPE_GREEN:
                view = mInflater.inflate(R.layout.row_journey_green, viewGroup, false);
                return new JourneyViewHolder(view);
        }
        // Reached only for a view type other than the two constants; getItemViewType here returns
        // one of them.
        return new JourneyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JourneyViewHolder holder, int position) {
    	
    	// getItemCount is 0 while the list is null, so this normally holds whenever a bind
    	// happens.
    	if (this.mItems != null){
    		
    		Journey journey = this.mItems.get(position);
    		Calendar calDateTime = null;

    		try {
    			// A failed parse leaves calDateTime null, which the steps below check for.
    			calDateTime = ISO8601.toCalendar(journey.getDateTime()+"Z");		 
    		}  catch (ParseException e) {
    			Crashlytics.logException(e);
    		}
    		
    		// A time that can't be parsed is neither shifted nor compared, and is shown as stored.
    		if (calDateTime != null) {
    			// subtract the device's time zone offset
    			int offset = TimeZone.getDefault().getOffset(calDateTime.getTimeInMillis());
    			calDateTime.add(Calendar.MILLISECOND, 0 - offset);
    				        
    			Calendar calNowNyc = GregorianCalendar.getInstance(); // creates a new calendar instance
    			// This log compares against the journey's stored reference time, while
    			// getItemViewType uses a fresh one, so the two comparisons may be made against
    			// different instants.
    			calNowNyc.setTimeInMillis(journey.getDateInNyc());

    			// Comparing the two dates:
    			if(calDateTime.before(calNowNyc)){
    				Slog.d("ITEM: "+journey.getDateTime()+" before "+calNowNyc.get(Calendar.HOUR_OF_DAY)+calNowNyc.get(Calendar.MINUTE));
    			
    			} else {
    				Slog.d("+ ITEM: "+journey.getDateTime()+" after "+calNowNyc.get(Calendar.HOUR_OF_DAY)+calNowNyc.get(Calendar.MINUTE));
    			}
    		}
			 
            // Copied into a final local so the anonymous listener can capture it; each rebind of a
            // recycled holder replaces the earlier listener.
            final int orderItemId = journey.getOrderItemId();
           
            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                     	fragmentJump(orderItemId);
                }
            });
            
            holder.mRoute.setText(journey.getRoute());
    		// The date text is built as formatted date + " " + the "at" string + " " + formatted
    		// time, or is the stored text when that can't be parsed.
    		holder.mDate.setText(calDateTime == null ? journey.getDateTime() : appu.formatCalendarDate(calDateTime) + " " + mContext.getResources().getString(R.string.at) + " " + appu.formatCalendarTime(calDateTime));
    	}
    }
       
    @Override
    public int getItemViewType(int position) {

        // mItems needs no null check here, since RecyclerView only asks for positions below
        // getItemCount, which is 0 while the list is null.
        Journey journey = this.mItems.get(position);
    	Calendar calDateTime = null;

		try {
			calDateTime = ISO8601.toCalendar(journey.getDateTime()+"Z");		 
		}  catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			// a time that can't be read is not shown as one to come
			return TYPE_GREY;
		}
		
		// subtract the device's time zone offset
		int offset = TimeZone.getDefault().getOffset(calDateTime.getTimeInMillis());
		// Same shift as in onBindViewHolder: on a device at UTC+2, text "10:00" read as 10:00 UTC
		// becomes 08:00 UTC, that is 10:00 device time.
		calDateTime.add(Calendar.MILLISECOND, 0 - offset);
		
        // Fetched on every call, so a row that was green can come back grey on a later rebind once
        // its time has passed.
        long dateInNyc = appu.setNycDateTime();
		
		Calendar calNowNyc = GregorianCalendar.getInstance(); // creates a new calendar instance
		// before is strict, so a journey at exactly this instant is not before it and gets the
		// green type.
		calNowNyc.setTimeInMillis(dateInNyc);

		// Comparing the two dates:
		if(calDateTime.before(calNowNyc)){
			// old itinerary - present in grey
			return TYPE_GREY;
		}
	 	 else {
			// new itinerary - present in green
			return TYPE_GREEN;
		}
    }

    
    
    /**
     * Replaces the whole list and redraws every row; passing null leaves the view with no rows.
     */
    public void setItems(List<Journey> journeys){
    	this.mItems = journeys;
        notifyDataSetChanged();
    }
    

    @Override
    public int getItemCount() {
    	if (this.mItems != null) {
            return this.mItems.size();
        } else {
            return 0;
        }
    }
    
    private void fragmentJump(int orderItemId) {
        switchContent(orderItemId, null);
    }    
    
    /**
     * Forwards the order item id, with null as the first argument, only when the context is a
     * MainActivity; otherwise a click has no effect.
     */
    public void switchContent(int orderItemId, Fragment secondFragment) {

        if (mContext == null)
            return;
        if (mContext instanceof MainActivity) {
        	((MainActivity) mContext).onJourneyClick(null, orderItemId);
        }
    }
    
    
	/**
	 * Looks up the row's views once per inflated row; both row layouts need button_lin as a
	 * LinearLayout and route, subtitle and date as TextViews, or a cast throws or a field stays
	 * null.
	 */
	class JourneyViewHolder extends RecyclerView.ViewHolder {
	    private final TextView mRoute;
	    private final TextView mSubtitle;
	    private final TextView mDate;
	    private final LinearLayout mRow;
	
	    private JourneyViewHolder(View row) {
	    	super(row);
	    	mRow = (LinearLayout) row.findViewById(R.id.button_lin);
	        mRoute = (TextView) row.findViewById(R.id.route);
	        mSubtitle = (TextView) row.findViewById(R.id.subtitle);
	        mDate = (TextView) row.findViewById(R.id.date);
	    }
	}
	
	
	/**
	 * Its own fields hide the parent's fields of the same names; both sets are filled from the
	 * same ids and point at the same views.
	 */
	class JourneyViewGreyHolder extends JourneyViewHolder {
	    private final TextView mRoute;
	    private final TextView mSubtitle;
	    private final TextView mDate;
	    private final LinearLayout mRow;
	
	    private JourneyViewGreyHolder(View row) {
	    	super(row);
	    	mRow = (LinearLayout) row.findViewById(R.id.button_lin);
	        mRoute = (TextView) row.findViewById(R.id.route);
	        mSubtitle = (TextView) row.findViewById(R.id.subtitle);
	        mDate = (TextView) row.findViewById(R.id.date);
	    }
	}	
}
