/*
 * Contact form with a category spinner, first and last name, email and comments, pre-filled from
 * shared preferences when checkLogin reports a login. Pressing submit runs getErrors. Only when
 * every field passes does it create an ApiUtils, register this fragment with it, and send the
 * trimmed values through contactMessageAdd. showConfirmation and showMessageNotSent are the public
 * outcomes: the first swaps in the confirmation screen and the second shows a toast.
 */
package com.quavoza;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;

public class FragmentContact extends Fragment implements View.OnClickListener {
		
	Context mContext;
	AppUtils appu;

	private EditText vEmailAddress, vFirstName, vLastName, vComments;
	private Button vSubmit;
	private Spinner vCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		View myView = inflater.inflate(R.layout.fragment_contact, container, false);
		mContext = getActivity();
		// Built with the context here because getErrors uses it for the email format check.
		appu = new AppUtils(mContext);
		
		// Must come before populateDetails, which writes into the fields this step finds.
		captureViews(myView);
		populateDetails();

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

    private void captureViews(View myView) {
    	
    	vCategory = (Spinner)myView.findViewById(R.id.spin_category);
		vFirstName = (EditText) myView.findViewById(R.id.first_name);
		vLastName = (EditText) myView.findViewById(R.id.last_name);
		vEmailAddress = (EditText) myView.findViewById(R.id.email_address);
		vComments = (EditText) myView.findViewById(R.id.comments);
		vSubmit = (Button) myView.findViewById(R.id.submit);
    	vSubmit.setOnClickListener(this);
    	
    	// The order of entries in this array fixes the category number that onClick sends.
    	ArrayAdapter<CharSequence> adapterModules = ArrayAdapter.createFromResource(mContext, R.array.categories_array, R.layout.spinner_bello_left);
        vCategory.setAdapter(adapterModules);
        
    }
    
    private void populateDetails() {
        // This local AppUtils shadows the field of the same name.
        AppUtils appu = new AppUtils(mContext);
    	if (appu.checkLogin()) {
    		SharedPreferences prefs = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE); 
            
    		// A missing key yields an empty string, so that field is shown blank.
    		String emailAddress = prefs.getString("emailAddress", "");
    		String firstName = prefs.getString("firstName", "");
    		String lastName = prefs.getString("lastName", "");
            	
    		vFirstName.setText(firstName);
    		vLastName.setText(lastName);
    		vEmailAddress.setText(emailAddress);
    	}
    	
    }
	
	public void showConfirmation() {
		
		// Replaces the content frame and adds the change to the back stack, so Back returns to the
		// form. mContext must be a FragmentActivity.
		FragmentContactConfirmation fragment = new FragmentContactConfirmation();
		FragmentManager fragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		
	}
	
	public void showMessageNotSent() {
		
		Toast.makeText(mContext, mContext.getResources().getString(R.string.contact_message_not_sent), Toast.LENGTH_LONG).show();
		
	}

	@Override
	public void onClick(View v) {
				
		// validate form
		if (!getErrors()) {
			// A fresh ApiUtils is created on each valid submit, so each tap sends its own request.
			ApiUtils apiu = new ApiUtils(mContext);
			apiu.setFragmentContact(this);
			// The category is sent one-based: the first spinner entry is 1. Every text is trimmed,
			// the same way the checks trim it.
			apiu.contactMessageAdd(vCategory.getSelectedItemPosition() + 1, vFirstName.getText().toString().trim(), vLastName.getText().toString().trim(), vEmailAddress.getText().toString().trim(), vComments.getText().toString().trim());
		}
		
	}
	
	/**
	 * Creates and populates errors.
	 * 
	 * @return true if any field has an error
	 */
	private boolean getErrors() {
		
		// Every check runs instead of stopping at the first failure, so each bad field shows its
		// own error.
		boolean isError = false;
		
		Drawable errorIcon = getResources().getDrawable(R.drawable.exclaimation_mark);
		// setError with an icon needs the drawable's bounds set beforehand; here they are 30 by 30
		// pixels.
		errorIcon.setBounds(new Rect(0, 0, 30, 30));
		
		// first name
		if (vFirstName.getText().toString().trim().length() > 150 || vFirstName.getText().toString().trim().length() < 1) {
			vFirstName.setError(getResources().getString(R.string.first_name_error), errorIcon);
			isError = true;
		}
		
		// last name
		if (vLastName.getText().toString().trim().length() > 150 || vLastName.getText().toString().trim().length() < 1) {
			vLastName.setError(getResources().getString(R.string.last_name_error), errorIcon);
			isError = true;
		}
		
		// email
		if (vEmailAddress.getText().toString().trim().length() > 150 || vEmailAddress.getText().toString().trim().length() < 1) {
			vEmailAddress.setError(getResources().getString(R.string.email_error), errorIcon);
			isError = true;
		} else if (!appu.isValidEmail(vEmailAddress.getText().toString().trim())){
			vEmailAddress.setError(getResources().getString(R.string.email_error), errorIcon);
			isError = true;
		}
		
		// message
		if (vComments.getText().toString().trim().length() > 2000 || vComments.getText().toString().trim().length() < 1) {
			vComments.setError(getResources().getString(R.string.comments_error), errorIcon);
			isError = true;
		}
		
		return isError;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard when leaving. getCurrentFocus returns null when no view has
		// focus, and the hide is then skipped.
		View view = getActivity().getCurrentFocus();
		if (view != null) {  
		    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
}
