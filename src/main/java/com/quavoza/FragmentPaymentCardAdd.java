/*
 * Collects details for a new payment card, checks them locally, and sends them through
 * ApiUtils.paymentCardAdd. It reuses the layout of the card-detail screen with editable fields and
 * a visible submit button. A click validates every field with getErrors and sends a request only
 * when all pass. cardAdded then turns the response code into a toast and, on success, returns to
 * the previous screen.
 */
package com.quavoza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.ResponseObject;

public class FragmentPaymentCardAdd extends Fragment implements View.OnClickListener {
    Context mContext;

    private EditText vNameOnCard;
    private EditText vCardNumber;
    private EditText vExpiryMonth;
    private EditText vExpiryYear;
    private EditText vSecurityCode; 
    private Button vSubmit;
    private Button vDeleteCard;
    /**
     * Read from the arguments in onCreateView.
     */
    boolean fromBuyProcess;
    
    AppUtils appu;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same layout as FragmentPaymentCard; here the fields stay enabled and the submit button
		// is made visible.
		View v = inflater.inflate(R.layout.fragment_payment_card, container, false);
                
        mContext = getActivity();
        appu = new AppUtils(mContext);
        // getBoolean returns false when the key is absent.
        fromBuyProcess = getArguments().getBoolean("from_buy_process");
        captureViews(v);
        
		String title = "Payment Card".toUpperCase();		    
		SpannableString s = new SpannableString(title);
		s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((Activity) mContext).getActionBar().setTitle(s);  
        
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
        ((MainActivity) mContext).setDrawerHighlight(0, false);
	}
	    
    private void captureViews(View v) {
        vNameOnCard = (EditText) v.findViewById(R.id.name_on_card);
        vCardNumber = (EditText) v.findViewById(R.id.card_number);
        vExpiryMonth = (EditText) v.findViewById(R.id.expiry_month);
        vExpiryYear = (EditText) v.findViewById(R.id.expiry_year);
        vSecurityCode = (EditText) v.findViewById(R.id.security_code);
        
        // Submit and delete both use this fragment as their click listener, so a tap on either
        // runs the same validate-and-send path in onClick.
        vSubmit = (Button) v.findViewById(R.id.submit);
        vSubmit.setOnClickListener(this);        
        vSubmit = (Button) v.findViewById(R.id.submit);
        vSubmit.setOnClickListener(this);        
        vDeleteCard = (Button) v.findViewById(R.id.delete_card);
        vDeleteCard.setOnClickListener(this);
        
        vSubmit.setVisibility(View.VISIBLE);
        
    }
    
    
	@Override
	public void onClick(View v) {
        // getErrors marks every invalid field, and nothing is sent while any error remains.
        if(!this.getErrors()) {
		    SharedPreferences uPref = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			// The customer id defaults to 0 when preference "id" was never stored.
			int id = uPref.getInt("id", 0);
			
			String nameOnCard = vNameOnCard.getText().toString().trim();
			String cardNumber = vCardNumber.getText().toString().trim();
			String expMonth = vExpiryMonth.getText().toString().trim();
			String expYear = vExpiryYear.getText().toString().trim();
			String cv2 = vSecurityCode.getText().toString().trim();

			ApiUtils apiu = new ApiUtils(mContext);
			// A new ApiUtils is made for each submit, and this fragment is registered with it
			// before the request is made.
			apiu.setFragmentPaymentCardAdd(this);
			apiu.paymentCardAdd(id, nameOnCard, cardNumber, expMonth, expYear, cv2);        
        }
	}
	
    public void cardAdded(ResponseObject result) {
    	Slog.d("CARD ADDED RESULT: "+result.result);
    	
    	// Code 0 means success, -1 shows a generic message, and -2 adds the server's error text;
    	// any other code shows nothing.
    	if(result.result == 0) {
    		Toast.makeText(this.mContext, mContext.getString(R.string.card_added), Toast.LENGTH_LONG).show();
    		// Unlike the immediate pop in FragmentPaymentCard, this pop is queued and runs after
    		// the current call returns.
    		getFragmentManager().popBackStack();
    	}
    	else if(result.result == -1) {
    		Toast.makeText(this.mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
    	}
    	else if(result.result == -2) {
    		Toast.makeText(this.mContext, mContext.getString(R.string.error)+"\n"+result.error, Toast.LENGTH_LONG).show();
    	}
    }    	
	
	private boolean getErrors() {
		// Every field is checked without stopping at the first failure, so each bad field gets its
		// own error at once.
		boolean hasErrors = false;
		
		Drawable error_image = getResources().getDrawable( R.drawable.exclaimation_mark );
        // A Drawable passed to setError must already have bounds, so the icon is fixed at 30 by 30
        // pixels.
        error_image.setBounds( new Rect( 0, 0, 30, 30 ) );
        
        if(vNameOnCard.getText().toString().trim().length() < 1) {
            vNameOnCard.setError(getResources().getString(R.string.name_on_card_too_short_error), error_image);
    		hasErrors = true;                	
        }
        else if(vNameOnCard.getText().toString().trim().length() > 300) {
            vNameOnCard.setError(getResources().getString(R.string.name_on_card_too_long_error), error_image);
    		hasErrors = true;                	
        }
        
        // Spaces are removed only for this check; for example, "4111 1111" becomes "41111111",
        // eight characters, which passes the length rule of 1 to 20.
        String cardNumber = vCardNumber.getText().toString().trim().replace(" ", "");
        if(cardNumber.length() < 1) {
            vCardNumber.setError(getResources().getString(R.string.card_number_too_short_error), error_image);
    		hasErrors = true;                	
        }
        else if(cardNumber.length() > 20) {
            vCardNumber.setError(getResources().getString(R.string.card_number_too_long_error), error_image);
    		hasErrors = true;                	
        }        
        else if(appu.isInteger(cardNumber) == false) {
            vCardNumber.setError(getResources().getString(R.string.card_number_invalid_error), error_image);
    		hasErrors = true;                	
        }
        
        String expiryMonth = vExpiryMonth.getText().toString().trim();
        boolean expiryMonthError = false;
        // A month needs one or two characters, must pass appu.isInteger, and must fall in 1 to 12;
        // "07" parses to 7 and passes, while "13" fails.
        if(expiryMonth.length() > 2) {
        	expiryMonthError = true;
        }
        else if(expiryMonth.length() <= 0) {
        	expiryMonthError = true;
        }        
        else if(appu.isInteger(expiryMonth) == false) {
        	expiryMonthError = true;
        }
        else {
        	int expiryMonthInt = Integer.parseInt(expiryMonth);
        	if(expiryMonthInt < 1 || expiryMonthInt > 12) {
        		expiryMonthError = true;
        	}
        }
        if(expiryMonthError) {
            vExpiryMonth.setError(getResources().getString(R.string.expiry_month_error), error_image);
    		hasErrors = true;                	
        }

        String expiryYear = vExpiryYear.getText().toString().trim();
        boolean expiryYearError = false;
        // A year gets the same one- or two-character and isInteger checks, but no range check.
        if(expiryYear.length() > 2) {
        	expiryYearError = true;
        }
        else if(expiryYear.length() <= 0) {
        	expiryYearError = true;
        }        
        else if(appu.isInteger(expiryYear) == false) {
        	expiryYearError = true;
        }
        if(expiryYearError) {
            vExpiryYear.setError(getResources().getString(R.string.expiry_year_error), error_image);
    		hasErrors = true;                	
        }
        
        // After trimming, the security code must be 1 to 4 characters; its content is not checked.
        if(vSecurityCode.getText().toString().trim().length() > 4 || vSecurityCode.getText().toString().trim().length() < 1) {
            vSecurityCode.setError(getResources().getString(R.string.cv2_error), error_image);
    		hasErrors = true;                	
        }        
        
        return hasErrors;
	}
	
    @Override
	public void onPause() {
        super.onPause();        	
        
	    // The keyboard is hidden using the focused view's window token so that it does not stay
	    // open after leaving this screen; nothing is done when no view has focus.
	    View view = ((Activity) mContext).getCurrentFocus();
	    if (view != null) {  
	        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }		
    }    

	
	@Override
	public void onStart() {
		super.onStart();        
	}

	/**
	 * Callback types declared for a host to implement; nothing in this class calls them.
	 */
	public interface PaymentCardAddClickListener {
		public void onPaymentCardAddClick(View v, boolean fromBuyProcess);		
	}		
	
	public interface PaymentCardClickListener {
		public void onPaymentCardClick(View v);		
	}		
}
