/*
 * Builds one clickable card row in code rather than through an adapter. The constructor inflates
 * row_bus_station into this layout, sets the payment icon, writes a masked card number with its
 * expiry, and gives the row cardId as its tag along with the supplied listener. dateAdded is
 * parsed, and a parse failure is logged and otherwise ignored. This class's own onClick has an
 * empty body, so clicks reach only the listener passed in.
 */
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
import com.quavoza.objects.SearchObject;

import java.text.ParseException;

/**
 * One card row built in code. It inflates the station row into itself, tags it with cardId,
 * and wires in the given click listener.
 */
public class PaymentCardForListView extends LinearLayout implements View.OnClickListener {
	FragmentResults.ScheduleItemClickListener iScheduleItemClickListener;
	private Context mContext;
	private int itId;
	long dateInNyc;
	private long itDate;
	private float itTotal;
	SearchObject search;
	AppUtils appu = new AppUtils();
	boolean thisScreenIsInbound;
	String typeTag;
	private String itTitle;
	private TextView vPrice;
	private TextView vDeparts;
	private TextView vArrives;
	private ImageView vEditBttn,vAddAttBttn;
	final LinearLayout me;
	View.OnClickListener mOnClickListener;
	
	public PaymentCardForListView (
	    		final Context context,
	    		String last4Digits,
				String expMonth,
				String expYear,
	    		String dateAdded,
	    		int cardId,
	    		View.OnClickListener onClickListener
    		)
	{
		super(context);
		mContext = context;
		me = this;
		mOnClickListener = onClickListener;
		
		
		// Makes the row fill its parent in both directions.
		setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = LayoutInflater.from(context);
		
		
		try {
			// The parsed result is discarded, so only a ParseException has any effect, and it is
			// logged rather than thrown.
			ISO8601.toCalendar(dateAdded + "Z");
		} catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		View v;
		// With this as root, inflate attaches the row and returns this layout, so v is this view
		// and the tag and listener below land on it.
		v = inflater.inflate(R.layout.row_bus_station, this);
		
			String exp = mContext.getString(R.string.exp);
		
			TextView tv = (TextView) v.findViewById(R.id.textview);
			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			iv.setImageResource(R.drawable.row_payment);
			
			// The click listener reads cardId from this tag.
			v.setTag(cardId);
             v.setOnClickListener(mOnClickListener);
             
             
             // Example: 9876, 02 and 28 give twelve X characters, then 9876, then the exp string
             // and 02/28 inside parentheses.
             tv.setText("XXXXXXXXXXXX"+last4Digits+" ("+exp+" "+expMonth+"/"+expYear+")");
             tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	/**
	 * Recursively disables the given view and all its children
	 */
	public void disableAllViews(View view) {

		// Disables the parent first and then each child by recursion, which reaches nested groups
		// at any depth. A view that is not a group ends the recursion.
		view.setEnabled(false);

		if (view instanceof ViewGroup) {

			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
				disableAllViews(vg.getChildAt(i));
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
