/*
 * Shows saved payment cards from a cursor in one of two layouts, chosen by the layout string given
 * at construction. With paymentCards, newView inflates row_bus_station, and bindView sets the
 * payment icon, writes a masked one-line summary with expiry, and tags the row with the card id
 * for the click listener. Any other value, null included, inflates row_payment_card, and bindView
 * fills separate number, expiry and date-added fields with no tag or listener. newView and
 * bindView test mLayout in the same way, so the two tests must stay in step.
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

public class MyCursorAdapterPaymentCards extends CursorAdapter { 
	private final View.OnClickListener mOnClickListener;
	HashSet<String> hs = new HashSet<String>();
	Context mContext;
	private String mLayout;
	
	public MyCursorAdapterPaymentCards(Context context, Cursor cursor, View.OnClickListener onClickListener, String layout) { 
			super(context, cursor,0);
			mOnClickListener = onClickListener;
			mContext = context;
			mLayout = layout;
	}

	@Override 
	public void bindView(View view, Context context, Cursor cursor) { 
		
		
		// Check to see which layout we're using and populate the data accordingly
        if (("paymentCards").equals(mLayout)){
        	
        	TextView tv = (TextView) view.findViewById(R.id.textview);
    		ImageView iv = (ImageView) view.findViewById(R.id.icon);
    		iv.setImageResource(R.drawable.row_payment);
        	
    		// Only this layout gets the id tag and the click listener.
    		view.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            view.setOnClickListener(mOnClickListener);
            
            
            
            // Extract properties from cursor
            String last4Digits = cursor.getString(cursor.getColumnIndexOrThrow("last4Digits"));
            String expMonth = cursor.getString(cursor.getColumnIndexOrThrow("expMonth"));
            String expYear = cursor.getString(cursor.getColumnIndexOrThrow("expYear"));
            String dateAdded = cursor.getString(cursor.getColumnIndexOrThrow("dateAdded"));
            
            String exp = mContext.getString(R.string.exp);
            
            // Example: last4Digits 1234, expMonth 05 and expYear 27 give twelve X characters, then
            // 1234, then the R.string.exp text and 05/27 inside parentheses.
            tv.setText("XXXXXXXXXXXX"+last4Digits+" ("+exp+" "+expMonth+"/"+expYear+")");
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else {
            TextView cardNumberTv = (TextView) view.findViewById(R.id.card_number);
            TextView expiryDateTv = (TextView) view.findViewById(R.id.expiry_date);
            TextView dateAddedTv = (TextView) view.findViewById(R.id.date_added);
            
            String last4Digits = cursor.getString(cursor.getColumnIndexOrThrow("last4Digits"));
            String expMonth = cursor.getString(cursor.getColumnIndexOrThrow("expMonth"));
            String expYear = cursor.getString(cursor.getColumnIndexOrThrow("expYear"));
            String dateAdded = cursor.getString(cursor.getColumnIndexOrThrow("dateAdded"));
            
            cardNumberTv.setText("XXXXXXXXXXXX"+last4Digits);
            expiryDateTv.setText(expMonth+"/"+expYear);
            // dateAdded is shown exactly as stored, with no date formatting.
            dateAddedTv.setText(dateAdded);
        }
	} 

	@Override 
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) { 
		
		
// Check to see which layout we're using and define from where the data comes
        
        View v;
        
        // This test must match the one in bindView, or bindView would look up view ids that the
        // inflated layout lacks.
        if (("paymentCards").equals(mLayout)){
        	LayoutInflater inflater = LayoutInflater.from(context);
    		v = inflater.inflate(R.layout.row_bus_station, viewGroup, false);
        }
        else {
        	LayoutInflater inflater = LayoutInflater.from(context);
    		v = inflater.inflate(R.layout.row_payment_card, viewGroup, false);
        }
        
    		return v;
       
	}

}
