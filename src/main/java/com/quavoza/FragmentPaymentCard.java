/*
 * Shows one saved payment card read-only and lets the user delete it after confirming.
 * onCreateView reads the card id from the arguments and the customer id from shared preferences,
 * then wires the views and fills them from PaymentCardsTable. A confirmed delete calls
 * ApiUtils.paymentCardDelete, and cardDeleted reports the outcome and leaves the screen on
 * success.
 */
package com.quavoza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavoza.providers.PaymentCardsTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;

public class FragmentPaymentCard extends Fragment {
    Context mContext;

    int mCustomerId;
    int paymentCardId;
    /**
     * Argument key for the card id that populatePaymentCard looks up and that the delete request
     * sends.
     */
    public static String PAYMENT_CARD_ID = "payment_card_id";
    
    private TextView vNameOnCard;
    private EditText vCardNumber;
    private EditText vExpiryMonth;
    private EditText vExpiryYear;
    private EditText vSecuityCode; 
    private Button vSubmit;
    private Button vDeleteCard;
    
    ApiUtils apiu;
    AppUtils appu;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_payment_card, container, false);
                
        mContext = getActivity();
        apiu = new ApiUtils(mContext);
        // The fragment is registered with ApiUtils before any request is made.
        apiu.setFragmentPaymentCard(this);
        appu = new AppUtils(mContext);
        
        // getInt returns 0 when the key is absent; if there are no arguments at all, this line
        // throws NullPointerException, since nothing here catches it.
        paymentCardId = getArguments().getInt(PAYMENT_CARD_ID);
                        
        SharedPreferences uPref = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The customer id comes from preference "id" and defaults to 0 when it was never stored.
        mCustomerId = uPref.getInt("id", 0);        

        // captureViews must run before populatePaymentCard, because populating writes into the
        // fields it looks up.
        captureViews(v);
        
        populatePaymentCard();
        
		String title = "Payment Card".toUpperCase();		    
		SpannableString s = new SpannableString(title);
		s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((Activity) mContext).getActionBar().setTitle(s);  
        
		return v;
	}

	@Override
	public void onResume() {
		// The host must be MainActivity, since the drawer-highlight call below casts mContext to
		// it.
		super.onResume();
		
        ((MainActivity) mContext).setDrawerHighlight(0, false);
	}
	    
    private void captureViews(View v) {
        vNameOnCard = (TextView) v.findViewById(R.id.name_on_card);
        vCardNumber = (EditText) v.findViewById(R.id.card_number);
        vExpiryMonth = (EditText) v.findViewById(R.id.expiry_month);
        vExpiryYear = (EditText) v.findViewById(R.id.expiry_year);
        vSecuityCode = (EditText) v.findViewById(R.id.security_code);
        
        vDeleteCard = (Button) v.findViewById(R.id.delete_card);
        // A delete tap only opens a Yes/No dialog; the request itself is sent from
        // dialogClickListener.
        vDeleteCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            	builder.setMessage(R.string.sure_delete_payment_card).setPositiveButton(R.string.yes, dialogClickListener)
            	    .setNegativeButton(R.string.no, dialogClickListener).show();     
            }
        });

        
        vDeleteCard.setVisibility(View.VISIBLE);
        
        // Every field is disabled, so the card is display-only and cannot be edited on this
        // screen.
        vNameOnCard.setEnabled(false);
        vCardNumber.setEnabled(false);
        vExpiryMonth.setEnabled(false);
        vExpiryYear.setEnabled(false);
        vSecuityCode.setEnabled(false);
    }
    
    /**
     * Created with the fragment and shared by both dialog buttons; the button id decides what
     * happens.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked                                                	
            	Log.i("gb", "delete payment card");	
            	// Sends the customer and card ids read in onCreateView; the result comes back
            	// through cardDeleted.
            	apiu.paymentCardDelete(mCustomerId, paymentCardId);    	
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
            }
        }
    };
        
    private void populatePaymentCard() {
		Cursor cursor;  
	
		ContentResolver cr = mContext.getContentResolver();
		// The card is found by id equality; if no row matches, the fields keep their layout
		// defaults.
		cursor = cr.query(PaymentCardsTable.CONTENT_URI, null, "id=\""+paymentCardId+"\"", null, null);
    	    	
		if (cursor != null && cursor.moveToFirst()) {			
			String nameOnCard = cursor.getString(cursor.getColumnIndexOrThrow("nameOnCard"));
			String last4Digits = cursor.getString(cursor.getColumnIndexOrThrow("last4Digits"));
			String expMonth = cursor.getString(cursor.getColumnIndexOrThrow("expMonth"));
			String expYear = cursor.getString(cursor.getColumnIndexOrThrow("expYear"));
			String cv2 = cursor.getString(cursor.getColumnIndexOrThrow("cv2"));
			
			vNameOnCard.setText(nameOnCard);
			// Only the last four digits are stored, so the number is masked with twelve X
			// characters; for example, "1234" shows as "XXXXXXXXXXXX1234".
			vCardNumber.setText("XXXXXXXXXXXX"+last4Digits);
			vExpiryMonth.setText(expMonth);
			vExpiryYear.setText(expYear);
			vSecuityCode.setText(cv2);
		}
		if (cursor != null) {
			cursor.close();
		}
    }
	
    public void cardDeleted(int result) {    	
    	// A result of 0 means success; any other value shows the failure toast and the screen
    	// stays open.
    	if(result == 0) {
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.payment_card_deleted), Toast.LENGTH_LONG).show();
    		// The immediate pop leaves the deleted card's screen as soon as the toast is shown.
    		getFragmentManager().popBackStackImmediate();    		
    	}
    	else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.payment_card_not_deleted), Toast.LENGTH_LONG).show();
    	}
    }    
    
	@Override
	public void onStart() {
		super.onStart();        
	}
}
