/*
 * Adapts a payment card cursor on top of SimpleCursorAdapter. newView inflates the layout id given
 * at construction with no parent. bindView first lets the base class map the from columns to the
 * to views, then overwrites android.R.id.text1 with a masked card summary and tags the row with
 * the card id. The layout must therefore contain a text1 view, and the cursor must hold
 * last4Digits, expMonth, expYear and id.
 */
package com.quavoza.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavoza.R;

import java.util.HashSet;

public class MyCursorAdapterPaymentCardsSpin extends SimpleCursorAdapter { 
	private final LayoutInflater inflater;
	HashSet<String> hs = new HashSet<String>();
	Context mContext;
	private String mLayout;
	private int layout;
	private ViewGroup root;
	
	public MyCursorAdapterPaymentCardsSpin(Context context, int layout, Cursor c, String[] from, int[] to, ViewGroup vg) { 
		super(context, layout, c, from, to, 0);
		
		  this.layout = layout;
		  this.inflater = LayoutInflater.from(context);
		  mContext = context;
		  root = vg;
	}

	@Override 
	public void bindView(View view, Context context, Cursor cursor) { 
		// The base binding runs first, so the summary written below replaces whatever it put in
		// text1.
		super.bindView(view, context, cursor);
		
		// Layout params are set here because newView inflates with a null parent, which leaves the
		// root view without params.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// Extract properties from cursor
        String last4Digits = cursor.getString(cursor.getColumnIndexOrThrow("last4Digits"));
        String expMonth = cursor.getString(cursor.getColumnIndexOrThrow("expMonth"));
        String expYear = cursor.getString(cursor.getColumnIndexOrThrow("expYear"));
        String exp = mContext.getString(R.string.exp);
		
        TextView tv = (TextView) view.findViewById(android.R.id.text1);

		view.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        
        
        // Example: 4321, 11 and 26 give twelve X characters, then 4321, then the exp string and
        // 11/26 inside parentheses.
        tv.setText("XXXXXXXXXXXX"+last4Digits+" ("+exp+" "+expMonth+"/"+expYear+")");
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
	} 

	@Override 
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) { 
		View v = inflater.inflate(layout, null);
		
		return v;
       
	}

}
