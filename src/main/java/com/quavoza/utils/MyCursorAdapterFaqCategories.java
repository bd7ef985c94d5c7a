/*
 * Shows one row per cursor record with its categoryTitleEn text and the icon hidden. Each row
 * carries the record's integer id as its tag for the one shared click listener.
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

public class MyCursorAdapterFaqCategories extends CursorAdapter {
	
    private final View.OnClickListener mOnClickListener;

    HashSet<String> hs = new HashSet<String>();
    
	public MyCursorAdapterFaqCategories(Context context, Cursor c, View.OnClickListener onClickListener) {
		// Flags 0 register no content observer and no auto-requery, so the list changes only when
		// a new cursor is swapped in.
		super(context, c, 0);
		 mOnClickListener = onClickListener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView tv = (TextView) view.findViewById(R.id.textview);
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the id or
        // categoryTitleEn column.
        view.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        view.setOnClickListener(mOnClickListener);
        icon.setVisibility(View.GONE);

		tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("categoryTitleEn")));
		// Clears any compound drawables that the layout sets on the text.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.row_bus_station, parent, false);
	}
	
}
