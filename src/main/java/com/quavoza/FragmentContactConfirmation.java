/*
 * Shows the screen that follows a sent contact message. It inflates its layout and sets the styled
 * title "CONTACT". On resume it asks MainActivity for the same drawer highlight the contact form
 * uses, so the menu marks the same entry.
 */
package com.quavoza;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quavoza.utils.AppUtils;

import java.util.Locale;

public class FragmentContactConfirmation extends Fragment {
		
	Context mContext;
	AppUtils appu;

	private EditText vEmailAddress, vFirstName, vLastName, vComments;
	private Button vSubmit;
	private Spinner vCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		View myView = inflater.inflate(R.layout.fragment_contact_confirmation, container, false);
		mContext = getActivity();
		// This AppUtils uses the no-argument constructor, unlike the form's context one.
		appu = new AppUtils();
		    
	    getResources().getIdentifier("home_bg".toLowerCase(Locale.getDefault()), "drawable", mContext.getPackageName());

		SpannableString string = new SpannableString("Contact".toUpperCase());
		string.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActivity().getActionBar().setTitle(string);
		
		return myView;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    }
    
    @Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).setDrawerHighlight(5, false);
    }

}
