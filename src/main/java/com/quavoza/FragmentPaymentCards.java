/*
 * Shows the signed-in customer's saved payment cards as a vertical list of row views inside a
 * swipe-refresh container. onCreateView wires up the views, reads the customer id from the
 * "MyPrefsFile" preferences and starts a fetch through ApiUtils, which is handed a reference to
 * this fragment. The public displayPaymentCards turns off the refresh indicator that
 * getPaymentCards switched on, then rebuilds the list from the payment cards content provider.
 * Clicks are forwarded to the hosting activity, which must implement both listener interfaces
 * declared in FragmentPaymentCardAdd. The stop, destroy and pause callbacks cancel API work and
 * clear the indicator.
 */
package com.quavoza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavoza.providers.PaymentCardsTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.MyCursorAdapterPaymentCards;
import com.quavoza.utils.PaymentCardForListView;

public class FragmentPaymentCards extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout resultsLin;
    
    //custom vars
    private ApiUtils apiu;
    private AppUtils appu = new AppUtils();
    /**
     * Read from shared preferences in onCreateView; when no "id" is stored it is 0, and 0 is still
     * passed to the API.
     */
    int customerId;
    
    //local vars
    Context mContext;
    FixedSwipeRefreshLayout swipeLayout;
    /**
     * Both listeners are the hosting activity cast to the interface, so they share one object.
     */
    FragmentPaymentCardAdd.PaymentCardClickListener iPaymentCardClickListener;
    FragmentPaymentCardAdd.PaymentCardAddClickListener iPaymentCardAddClickListener;
    
    private Button vAddCard;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//root view
		View mRootView = inflater.inflate(R.layout.fragment_payment_cards, container, false);
		
		// The casts below need the host activity to implement both listener interfaces; if it does
		// not, a ClassCastException is thrown while the view is being created.
		mContext = getActivity();
		apiu = new ApiUtils(mContext);
		apiu.setFragmentPaymentCards(this);
		iPaymentCardAddClickListener = ((FragmentPaymentCardAdd.PaymentCardAddClickListener) mContext);
		iPaymentCardClickListener = ((FragmentPaymentCardAdd.PaymentCardClickListener) mContext);
    	
        //capture our View elements
    	captureViews(mRootView);
        
 		// Get payment cards
 		SharedPreferences customerPrefs = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
 		customerId = customerPrefs.getInt("id", 0);
 		// This must come after captureViews, because getPaymentCards uses swipeLayout, which
 		// captureViews assigns.
 		getPaymentCards();
        
		//set action bar
		String actionBarTitleUpdated = "Payment Cards";
		SpannableString s = new SpannableString(actionBarTitleUpdated.toUpperCase());
		// The span runs from 0 to the full length, so the custom font covers the whole uppercased
		// title "PAYMENT CARDS".
		s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Activity activity = (Activity) mContext;
		activity.getActionBar().setTitle(s);
		
		return mRootView;
	}

	private void getPaymentCards() {
		// Posted to the view's message queue so the indicator is switched on in a later pass of
		// the UI thread, while the API request below is sent straight away.
		swipeLayout.post(new Runnable(){
			   public void run() {
				   swipeLayout.setRefreshing(true);
			   }
			});
 		apiu.paymentCardsGet(customerId);
	}
    /**
     * Fires when a user pulls away from the top bar trying to refresh
     */
    @Override
    public void onRefresh() {
    	// Pull-to-refresh goes through the same path as the first load: the indicator comes on and
    	// the cards are requested again.
    	getPaymentCards();
    }
    
    @Override
    public void onResume() {
    	// Index 0 marks this screen in the drawer; the cast assumes the host is MainActivity.
    	super.onResume();
    	// highlight this fragment's entry in the drawer
    	((MainActivity)mContext).setDrawerHighlight(0, false);
    }

    /**
     * Populate view elements and any on creation variables
     * @param mRootView
     */
	private void captureViews(View mRootView) {
		//primary View elements
		resultsLin = (LinearLayout) mRootView.findViewById(R.id.results_lin);
		vAddCard = (Button) mRootView.findViewById(R.id.add_card);
		// The add button is routed through onClick, which tells it apart from card rows only by
		// its tag "add_card".
		vAddCard.setOnClickListener(this);
		
		//setup our pull to refresh container
		swipeLayout = (FixedSwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
 		
 		// The indicator cycles through these four colours in order.
 		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
    	
		swipeLayout.setHapticFeedbackEnabled(true);
	}

	@Override
	public void onClick(View v) {
		//each view can hold it's own id  here so we know which to handle
		if("add_card".equals(v.getTag().toString())){
			// Any view that reaches onClick must carry a tag, because getTag().toString() is
			// called with no null check; views tagged other than "add_card" are treated as card
			// clicks.
			iPaymentCardAddClickListener.onPaymentCardAddClick(v, false);
		}
		else
		{
			iPaymentCardClickListener.onPaymentCardClick(v);
		}
	}
	
	/**
	 * The list is rebuilt from whatever the provider holds at call time, not from data passed in;
	 * calling it twice in a row produces the same list.
	 */
	public void displayPaymentCards() {
		swipeLayout.setRefreshing(false);
		
		//empty results and add each new view
		Slog.d("displayPaymentCards()");
        // No selection, arguments or sort order, so every stored card is returned in the
        // provider's default order.
        Cursor cursor = mContext.getContentResolver().query(PaymentCardsTable.CONTENT_URI, null, null, null, null);
		new MyCursorAdapterPaymentCards(mContext, cursor, this, "paymentCards");
		
		//output database results to table rows
		resultsLin.removeAllViews();
		// On an empty cursor moveToFirst is false, so the list stays empty after the
		// removeAllViews call above.
		if (cursor.moveToFirst()) {
		    do{
		    	// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so
		    	// a row without last4Digits, expMonth, expYear, dateAdded or id stops the whole
		    	// rebuild.
		    	String cardLast4Digits = cursor.getString(cursor.getColumnIndexOrThrow("last4Digits"));
		    	String cardExpMonth = cursor.getString(cursor.getColumnIndexOrThrow("expMonth"));
		    	String cardExpYear = cursor.getString(cursor.getColumnIndexOrThrow("expYear"));
		    	String dateAdded = cursor.getString(cursor.getColumnIndexOrThrow("dateAdded"));
		    	int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));

		    	PaymentCardForListView vPaymentCard = new PaymentCardForListView(mContext, cardLast4Digits, cardExpMonth, cardExpYear, dateAdded, id, this);
		    	resultsLin.addView(vPaymentCard);
		    } while(cursor.moveToNext());
		}
		// The values are copied into local variables before each row view is built, so the cursor
		// can be closed after the loop.
		cursor.close();
	}

    @Override
    public void onStop() {
        super.onStop();
    	try{
    		// apiu is used here without a null check, and any exception is caught and only
    		// printed.
    		apiu.cancel();	//cancel any active api calls
        	swipeLayout.setRefreshing(false);//cancel the API activity indicator
        	
    		Slog.d("onStop()");
    	}
    	catch(Exception e){e.printStackTrace();}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    	try{
    		if(apiu != null)
    			apiu.cancel();	//cancel any active api calls
    		
    		Slog.d("onDestroy()");
    	}
    	catch(Exception e){e.printStackTrace();}
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The check covers a pause before captureViews has run, when swipeLayout is still null.
        if(swipeLayout != null) {
		    swipeLayout.setRefreshing(false);
		    swipeLayout.destroyDrawingCache();
		    swipeLayout.clearAnimation();
	    }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface ScheduleItemClickListener{
    	public void onScheduleItemClick(View v, String page, boolean isInbound);
    }
}
