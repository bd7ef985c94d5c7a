/*
 * Shows the booking reference passed in the BOOKING_REF argument, along with a Done button that
 * clears the whole fragment back stack.
 */
package com.quavoza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavoza.utils.AppUtils;

@SuppressLint("NewApi")
public class FragmentBookingConfirmation extends Fragment implements OnClickListener {
	public static final String BOOKING_REF = "booking_ref";

	Context mContext;
	private AppUtils appu = new AppUtils();
	String mBookingRef;
	private Button vDoneBttn;
	private TextView vBookingRef;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_booking_confirmation, container, false);
		mBookingRef = getArguments().getString(BOOKING_REF);
		mContext = getActivity();
		vBookingRef = (TextView) rootView.findViewById(R.id.booking_ref);
		vDoneBttn = (Button) rootView.findViewById(R.id.done);
		vDoneBttn.setOnClickListener(this);
		// The reference is shown with a GB prefix, so an argument of 123 displays as GB123.
		vBookingRef.setText("GB" + mBookingRef);
		
		SpannableString s = new SpannableString("Confirmation".toUpperCase());
        s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(),
        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Activity) mContext).getActionBar().setTitle(s);
		
		return rootView;
	}
	
	@Override
	public void onStart() {
	super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		((MainActivity) mContext).setDrawerHighlight(2, false);
	}

	@Override
	public void onClick(View v) {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack. This
		// returns to the base screen rather than to the previous step of the booking.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

}
