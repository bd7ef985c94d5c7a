/*
 * Binds FAQ rows from a cursor into the station row layout. newView inflates row_bus_station for
 * each new row. bindView writes faqItemTitle into the text view, hides the icon and tags the row
 * with the id column, so the shared click listener can tell which item was tapped. The cursor must
 * carry both columns, because getColumnIndexOrThrow throws when one is missing.
 */
package com.quavoza.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavoza.R;

import java.util.HashSet;

public class MyCursorAdapterFaqs extends CursorAdapter { 
	private final View.OnClickListener mOnClickListener;
	HashSet<String> hs = new HashSet<String>();
	
	public MyCursorAdapterFaqs(Context context, Cursor cursor, View.OnClickListener onClickListener) { 
			super(context, cursor,0);
			mOnClickListener = onClickListener;
	}

	@Override 
	public void bindView(View view, Context context, Cursor cursor) { 
		
		TextView tv = (TextView) view.findViewById(R.id.textview);
		
		
		// The tag holds the id as a boxed Integer, so a listener reading it back must cast to
		// Integer.
		view.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        view.setOnClickListener(mOnClickListener);
        
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		// The icon is hidden on every bind because row views are recycled between positions.
		iv.setVisibility(View.GONE);
		
		// Extract properties from cursor
        String title = cursor.getString(cursor.getColumnIndexOrThrow("faqItemTitle"));
        
        tv.setText(title);
        // Clears any compound drawables, so a reused row never shows a leftover image beside the
        // text.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
	} 

	@Override 
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) { 
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.row_bus_station, viewGroup, false);
		
			return v;
		 
	}

}
