/*
 * Holds one journey's route, subtitle, date text, order item id and a reference time in epoch
 * milliseconds, all assigned in the constructor and read back through getters, as
 * JourneyListAdapter does when it binds rows. The constructor also reads the date text as a
 * device-local wall-clock time and logs whether it falls before or after the reference time.
 */
package com.quavoza.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavoza.FragmentResults;
import com.quavoza.Slog;
import com.quavoza.objects.SearchObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Journey {
	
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
	 * Reference instant in epoch milliseconds; JourneyListAdapter uses it only as the "now" in its
	 * bind-time log line.
	 */
	long dateInNyc;
	
	public long getDateInNyc() {
		return dateInNyc;
	}
	
	String route;
	public String getRoute() {
		return route;
	}
	
	String subtitle;
	public String getSubtitle() {
		return subtitle;
	}
	
	/**
	 * Kept as the raw text; the adapter parses it again on each bind and shows it unchanged when
	 * parsing fails.
	 */
	String dateTime;
	public String getDateTime() {
		return dateTime;
	}
	
	/**
	 * Handed to MainActivity.onJourneyClick when the adapter's row for this journey is clicked.
	 */
	int orderItemId;
	public int getOrderItemId() {
		return orderItemId;
	}
	
    /**
     * dateTime must be ISO 8601 text with no zone suffix, because "Z" is appended before parsing.
     * The comparison below only writes log lines and changes no state; it is skipped when the text
     * can't be parsed.
     */
    public Journey(Context context, String route, String subtitle, String dateTime, int orderItemId, long dateInNyc, View.OnClickListener onClickListener){
        mContext = context;
        this.route = route;
        this.subtitle = subtitle;
        this.dateTime = dateTime;
        this.orderItemId = orderItemId;
        this.dateInNyc = dateInNyc;        
        Calendar calDateTime = null;


		try {
			// With "Z" appended the text is read as UTC, so "10:00" becomes 10:00 UTC before the
			// shift below.
			calDateTime = ISO8601.toCalendar(dateTime+"Z");		 
		}  catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			// Every field is already assigned above, so the object is complete even when this
			// early return skips the comparison.
			return;
		}

		        // subtract the device's time zone offset
		        int offset = TimeZone.getDefault().getOffset(calDateTime.getTimeInMillis());
		        // The effect is that the text is treated as device-local time: on a device at
		        // UTC+2 the offset is 7,200,000 ms, and 10:00 UTC moves to 08:00 UTC, which is
		        // 10:00 on the device clock.
		        calDateTime.add(Calendar.MILLISECOND, 0 - offset);
		        
		 
		Calendar calNow = GregorianCalendar.getInstance(); // creates a new calendar instance
		// calNow is set to the stored reference instant, not to the current time.
		calNow.setTimeInMillis(dateInNyc);

		// Comparing the two dates:
		if(calDateTime.before(calNow)){
			// Hour and minute are joined without a separator in the string, so 9:05 logs as "95".
			Slog.d("ITEM: "+dateTime+" before "+calNow.get(Calendar.HOUR_OF_DAY)+calNow.get(Calendar.MINUTE));
			
		} else {
			Slog.d("+ ITEM: "+dateTime+" after "+calNow.get(Calendar.HOUR_OF_DAY)+calNow.get(Calendar.MINUTE));
		}
    }
    
    // getters
    
	public int getItId() {
		return itId;
	}

	public String getItTitle() {
		return itTitle;
	}

	public long getItDate() {
		return itDate;
	}

	
	public TextView getvDeparts() {
		return vDeparts;
	}

	public TextView getvArrives() {
		return vArrives;
	}

	public TextView getvPrice() {
		return vPrice;
	}

	public ImageView getvEditBttn() {
		return vEditBttn;
	}

	public ImageView getvAddAttBttn() {
		return vAddAttBttn;
	}

	public Context getmContext() {
		return mContext;
	}

	public float getItTotal() {
		return itTotal;
	}

	public boolean isThisScreenIsInbound() {
		return thisScreenIsInbound;
	}

	public String getTypeTag() {
		return typeTag;
	}

	public SearchObject getSearch() {
		return search;
	}

}
