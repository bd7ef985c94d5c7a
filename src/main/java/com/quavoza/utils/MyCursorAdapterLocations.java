/*
 * Shows stations from a cursor as plain text rows. newView inflates row_bus_station, and bindView
 * writes stationName into its text view and tags the row with the id column. Every row gets the
 * click listener passed to the constructor, which can read the tag to tell stations apart.
 */
package com.quavoza.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavoza.R;

import java.util.HashSet;

public class MyCursorAdapterLocations extends CursorAdapter { 
	private final View.OnClickListener mOnClickListener;
	HashSet<String> hs = new HashSet<String>();
	
	public MyCursorAdapterLocations(Context context, Cursor cursor, View.OnClickListener onClickListener) { 
			super(context, cursor,0);
			mOnClickListener = onClickListener;
	}

	@Override 
	public void bindView(View view, Context context, Cursor cursor) { 
		
		TextView tv = (TextView) view.findViewById(R.id.textview);
		
		
		// The id is stored in the row's tag as a boxed Integer.
		view.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        view.setOnClickListener(mOnClickListener);
        
		// Extract properties from cursor
        String title = cursor.getString(cursor.getColumnIndexOrThrow("stationName"));
        
        tv.setText(title);
        // Removes compound drawables on every bind, since a recycled row may still carry them.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
	} 

	@Override 
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) { 
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.row_bus_station, viewGroup, false);
		
			return v;
		 
	}

}
