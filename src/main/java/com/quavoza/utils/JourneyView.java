package com.quavoza.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavoza.FragmentResults;
import com.quavoza.R;
import com.quavoza.Slog;
import com.quavoza.objects.SearchObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A single journey row built in code. It inflates the grey layout for past journeys (and those
 * whose time can't be read) and the green one otherwise, into itself.
 */
public class JourneyView extends LinearLayout implements View.OnClickListener {
	
	AppUtils appu = new AppUtils();

    FragmentResults.ScheduleItemClickListener iScheduleItemClickListener;
    private int itId;
    private String itTitle;
    private long itDate;
    private float itTotal;
    boolean thisScreenIsInbound;
    SearchObject search;
    String typeTag;

    private TextView vDeparts;
    private TextView vArrives;
    private TextView vPrice;
    private ImageView vEditBttn;
    private ImageView vAddAttBttn;
    
        private Context mContext;

        /**
         * This holds a reference to this view.
         */
        final LinearLayout me;
    
	long dateInNyc;
	
    public JourneyView(Context context, String route, String subtitle, String dateTime, int orderItemId, long dateInNyc, View.OnClickListener onClickListener){
        super(context);
        
        mContext = context;
        me = this;
        
        // The row fills its parent in both directions.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // inflate row layout
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);


        Calendar calDateTime = null;
		
		try {
			// "Z" is appended so the zone-less text parses as UTC before the device-offset shift
			// below.
			calDateTime = ISO8601.toCalendar(dateTime+"Z");		 
		}  catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		 
		if (calDateTime != null) {
		        // subtract the device's time zone offset
		        int offset = TimeZone.getDefault().getOffset(calDateTime.getTimeInMillis());
		        // This keeps the wall-clock reading. At UTC-5 the offset is -18,000,000 ms, so
		        // 10:00 UTC moves to 15:00 UTC, which shows as 10:00 locally.
		        calDateTime.add(Calendar.MILLISECOND, 0 - offset);
		}
		        		        		
		Calendar calNowNyc = GregorianCalendar.getInstance(); // creates a new calendar instance
		calNowNyc.setTimeInMillis(dateInNyc);

		View rowView;
		// Comparing the two dates; a time that can't be read gets the grey row and shows as stored.
		if(calDateTime == null || calDateTime.before(calNowNyc)){
			Slog.d("ITEM: "+dateTime+" before "+calNowNyc.get(Calendar.HOUR_OF_DAY)+calNowNyc.get(Calendar.MINUTE));
			
		    // With a non-null root, inflate attaches the layout to this view and returns the root.
		    // rowView is therefore this JourneyView itself.
		    rowView = inflater.inflate(R.layout.row_journey_grey, this);
			
		} else {
			Slog.d("+ ITEM: "+dateTime+" after "+calNowNyc.get(Calendar.HOUR_OF_DAY)+calNowNyc.get(Calendar.MINUTE));
			
		    rowView = inflater.inflate(R.layout.row_journey_green, this);
		}
		
		

	    TextView routeView = (TextView) rowView.findViewById(R.id.route);
	    TextView date = (TextView) rowView.findViewById(R.id.date);

		// The order item id rides on the tag, so one shared listener can tell rows apart.
		rowView.setTag(orderItemId);
		rowView.setOnClickListener(onClickListener);
	    
	    routeView.setText(route);
	    date.setText(calDateTime == null ? dateTime : appu.formatCalendarDate(calDateTime) + " " + mContext.getResources().getString(R.string.at) + " " + appu.formatCalendarTime(calDateTime));
    }
    


    
    /**
     * This disables every descendant depth-first, then the view itself. A non-group view is simply
     * disabled.
     */
    public void disableAllViews(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                disableAllViews(vg.getChildAt(i));
            }
        }
        v.setEnabled(false);
    }

	@Override
	public void onClick(View v) {
	}

}
