/*
 * Builds a card detail row in code. The constructor inflates row_payment_card into this layout and
 * fills the masked number, the expiry as month/year, and the date added as formatted by AppUtils.
 * No tag or click listener is set, and onClick has an empty body. disableAllViews turns off a view
 * and all of its descendants.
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
import java.util.Calendar;

/**
 * Card detail row built from row_payment_card. The date added comes from dateAdded, parsed as
 * UTC.
 */
public class PaymentCardView extends LinearLayout implements View.OnClickListener {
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
	
	public PaymentCardView (
	    		final Context context,
	    		String last4Digits,
				String expMonth,
				String expYear,
	    		String dateAdded,
	    		int cardId
    		)
	{
		super(context);
		mContext = context;
		me = this;
		
		setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = LayoutInflater.from(context);
		
		
		Calendar calDateAdded = null;
		try {
			// If parsing fails, the exception is logged and calDateAdded is still null when it
			// reaches formatCalendarDate below.
			calDateAdded = ISO8601.toCalendar(dateAdded + "Z");
		} catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		View v;
		// Passing this as root attaches the inflated row here, so v is this layout and the lookups
		// below search its children.
		v = inflater.inflate(R.layout.row_payment_card, this);
		
		TextView cardNumberTv = (TextView) v.findViewById(R.id.card_number);
	    TextView expiryDateTv = (TextView) v.findViewById(R.id.expiry_date);
	    TextView dateAddedTv = (TextView) v.findViewById(R.id.date_added);
	    
	    // Example: last4Digits 5555 shows as twelve X characters followed by 5555, and expiry 09
	    // and 29 shows as 09/29.
	    cardNumberTv.setText("XXXXXXXXXXXX"+last4Digits);
	    expiryDateTv.setText(expMonth+"/"+expYear);
	    dateAddedTv.setText(appu.formatCalendarDate(calDateAdded));
		
	}
	
	/**
	 * Recursively disables the given view and all its children
	 */
	public void disableAllViews(View view) {

		// Disables the parent first and then recurses into each child, so every descendant is
		// turned off as well.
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
