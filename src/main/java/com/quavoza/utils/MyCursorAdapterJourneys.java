/*
 * Lists journeys from a cursor, showing each row's product title and scheduled time, and splits
 * rows into past and upcoming by comparing scheduledDateTime with now. getViewTypeCount and
 * getItemViewType tell the list there are two row kinds. newView inflates a grey row for a past or
 * unreadable time and a green row otherwise, so a recycled view keeps its colour. bindView then
 * fills the route and date and tags the row with the id column for the shared click listener. Each
 * stored time gets a Z suffix before parsing, so it is read as UTC.
 */
package com.quavoza.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavoza.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

public class MyCursorAdapterJourneys extends CursorAdapter { 
	private final View.OnClickListener mOnClickListener;
	HashSet<String> hs = new HashSet<String>();
	Context mContext;
	private String mLayout;
	private AppUtils appu = new AppUtils();
	
	public MyCursorAdapterJourneys(Context context, Cursor cursor, View.OnClickListener onClickListener) { 
			super(context, cursor,0);
			mOnClickListener = onClickListener;
			mContext = context;
	}

	@Override 
	public void bindView(View view, Context context, Cursor cursor) { 
		
		
		// Extract properties from cursor
        String productTitle = cursor.getString(cursor.getColumnIndexOrThrow("productTitleEn"));
        String arriveStationId = cursor.getString(cursor.getColumnIndexOrThrow("arriveStationId"));
        final String scheduledDateTime = cursor.getString(cursor.getColumnIndexOrThrow("scheduledDateTime"));
		
		Calendar selectedDate = null;
		try {
			// If parsing fails, the exception is logged, selectedDate stays null and the raw
			// string is shown instead.
			selectedDate = ISO8601.toCalendar(scheduledDateTime + "Z");
		} catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
        
        TextView tv_route = (TextView) view.findViewById(R.id.route);
        TextView tv_date = (TextView) view.findViewById(R.id.date);
		
		
		view.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        view.setOnClickListener(mOnClickListener);
        
        tv_route.setText(productTitle);
        // Example: a readable time shows as the formatted date, the localized at string and the
        // formatted time, joined by single spaces. An unreadable one is shown exactly as stored.
        tv_date.setText(selectedDate == null ? scheduledDateTime : appu.formatCalendarDate(selectedDate)+" "+context.getResources().getString(R.string.at)+" "+appu.formatCalendarTime(selectedDate));
		
	} 

	@Override
	public int getViewTypeCount() {
		// There are two row kinds, grey and green. getItemViewType must return only 0 or 1 to stay
		// within this count.
		return 2;
	}

	/**
	 * 0 for a grey row and 1 for a green one, chosen as newView chooses, so that a row view is
	 * reused only for a journey of its own colour.
	 */
	@Override
	public int getItemViewType(int position) {
		// getItem moves the adapter's cursor to position and returns that same cursor, so the read
		// below sees this row.
		Cursor cursor = (Cursor) getItem(position);
		try {
			// Compares against the current instant on each call, so a journey can turn from green
			// to grey while the list stays open.
			return ISO8601.toCalendar(cursor.getString(cursor.getColumnIndexOrThrow("scheduledDateTime")) + "Z")
					.before(GregorianCalendar.getInstance()) ? 0 : 1;
		} catch (ParseException e) {
			// An unreadable time counts as past, matching newView, where a null date also picks
			// the grey layout.
			return 0;
		}
	}

	@Override 
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) { 
		
		// Extract properties from cursor
        final String scheduledDateTime = cursor.getString(cursor.getColumnIndexOrThrow("scheduledDateTime"));
		
		Calendar orderDate = null;
		try {
			orderDate = ISO8601.toCalendar(scheduledDateTime + "Z");
		} catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		// Holds the current time, which the scheduled time is compared against.
		Calendar today = GregorianCalendar.getInstance();
        Date date = new Date();
        today.setTime(date);
        
        // True when the scheduled time is earlier than now, or can't be read. Those rows get the
        // grey layout, and all others get the green one.
        boolean beforeToday = orderDate == null || orderDate.before(today);
        
       
		
		if (beforeToday){ 
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.row_journey_grey, viewGroup, false);
						
			return v;
		}
		else {
			System.out.println("*** Order Item ID *** "+cursor.getInt(cursor.getColumnIndexOrThrow("id")));
			System.out.println("*** DATE AFTER ***");
			System.out.println("schedule: "+ orderDate.getTime().toString());
			System.out.println("today   : "+ today.getTime().toString());
			
			
			LayoutInflater inflater = LayoutInflater.from(context);
			// Only reached when orderDate is non-null and not before now.
			View v = inflater.inflate(R.layout.row_journey_green, viewGroup, false);
						
			return v;
		}
	}

}
