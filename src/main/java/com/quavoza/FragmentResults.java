/*
 * Lists the departures for one leg of a trip, outbound or inbound as set by the IS_INBOUND
 * argument, in an expandable list, and lets the user step the leg's date back or forward one day.
 * refreshResults fills the header rows, shows the leg's date, asks ApiUtils for departures and
 * updates the previous-day button. displayDepartures takes the returned departures, keeps those
 * that match the search origin for this leg, and builds a new adapter with one group per departure
 * and that departure's price options as children. Picking a price option copies the departure and
 * option fields into the shared SearchObject, saves them with setPrefsFromValues, and notifies the
 * hosting activity through ScheduleItemClickListener. enableDisableDateSelectors decides whether
 * the previous-day button may be used, comparing against the value from setNycDateTime and, for
 * inbound, the departure date.
 */
package com.quavoza;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quavoza.objects.SearchObject;
import com.quavoza.providers.LocationsTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.GsonResponsePriceOptions;
import com.quavoza.utils.GsonSuperClass;
import com.quavoza.utils.ISO8601;
import com.quavoza.utils.PriceOptionGson;
import com.quavoza.utils.ResponseObject;
import com.quavoza.utils._ExpandableScheduleListAdapter;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class FragmentResults extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ExpandableListView resultsLin;
    private View resultsLinBottomDivider;
    
    //custom vars
    private ApiUtils apiu;
    /**
     * Millisecond timestamp from appu.setNycDateTime, refreshed on each refreshResults; dates
     * before it disable the previous-day button.
     */
    private long nycDateTime;
    private AppUtils appu = new AppUtils();
    
    //local vars
    private Context mContext;
    ScheduleItemClickListener iScheduleItemClickListener;
    /**
     * Argument key; getArguments() must be non-null and hold this boolean, because onCreateView
     * reads it with no null check.
     */
    public final static String IS_INBOUND = "is_inbound";
    private View mRootView;
    private boolean isInbound;
    
    //Header Vars
    private TextView vDateSelectorDate;
    private ImageView vPrevDate;
    private ImageView vNextDate;
    
    //booking vars
    private SearchObject search;
    
    _ExpandableScheduleListAdapter listAdapter;
    List<GsonSuperClass> listDataHeader;
    /**
     * Keyed by departure id, not by group position, so a child lookup first gets the header at a
     * position and then uses its id.
     */
    HashMap<Integer, PriceOptionGson[]> listDataChild;
    /**
     * Index of the group last expanded; -1 means none has been expanded yet.
     */
    private int lastPosition = -1;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//root view
		View rootView = inflater.inflate(R.layout.fragment_results, container, false);
		mRootView = rootView;
		
		mContext = getActivity();
		getResources().getIdentifier("home_bg".toLowerCase(Locale.getDefault()), "drawable", mContext.getPackageName());
		apiu = new ApiUtils(mContext);
		apiu.setFragmentResults(this);
		search = new SearchObject(mContext, true);
		
		// Fixed for the fragment's lifetime; it selects the leg, the title, the date shown and
		// which SearchObject setters a click uses.
		isInbound = getArguments().getBoolean(IS_INBOUND);
		
		// read the destination location row
		try{
			String SELECTION = "id=\"" + search.getDestinationId() + "\"";
	        Cursor c = mContext.getContentResolver().query(LocationsTable.CONTENT_URI, null, SELECTION, null, null);
	        if (c != null) {
	        	if(c.moveToFirst()){
	        		do
			        {
	        			c.getInt(c.getColumnIndexOrThrow("id"));
						c.getString(c.getColumnIndexOrThrow("stationName"));
						
			 		}while (c.moveToNext());
		    	}
	        	c.close();
	        }
		}
		catch(Exception e)
		{
			Crashlytics.logException(e);
		}
    	
        //capture our View elements
		vDateSelectorDate = (TextView) rootView.findViewById(R.id.date);
		vPrevDate = (ImageView) rootView.findViewById(R.id.prev);
		vPrevDate.setOnClickListener(this);
		vNextDate = (ImageView) rootView.findViewById(R.id.next);
		vNextDate.setOnClickListener(this);
    	
    	resultsLin = (ExpandableListView) rootView.findViewById(R.id.results_lin);
    	resultsLinBottomDivider = rootView.findViewById(R.id.results_lin_bottom_divider);
    	
		// Empty collections give the list a valid adapter before any departures arrive.
		listDataHeader = new ArrayList<GsonSuperClass>();
        listDataChild = new HashMap<Integer, PriceOptionGson[]>();
        // create the list adapter
        listAdapter = new _ExpandableScheduleListAdapter(mContext, listDataHeader, listDataChild, resultsLin);
        // setting list adapter
        resultsLin.setAdapter(listAdapter);
    	
    	// refresh the results
        refreshResults();
        
        //set action bar
		String actionBarTitleUpdated = "Book Outbound";
		if (isInbound) 
		{
			// The title becomes "BOOK INBOUND" or "BOOK OUTBOUND" once uppercased below.
			actionBarTitleUpdated = "Book Inbound";
		}
		SpannableString s = new SpannableString(actionBarTitleUpdated.toUpperCase());
		s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Activity activity = (Activity) mContext;
		activity.getActionBar().setTitle(s);
		
		return rootView;
	}

    /**
     * Fires when a user pulls away from the top bar trying to refresh
     */
    @Override
    public void onRefresh() {
    	refreshResults();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// highlight this fragment's entry in the drawer
    	((MainActivity)mContext).setDrawerHighlight(1, false);
    }
    
	public void displayDepartures(List<GsonSuperClass> departures, ResponseObject ro) 
	{
    	// New collections are built on each call; if the result is an error or departures is null,
    	// they are never attached, so the list keeps showing the previous adapter's data.
    	listDataHeader = new ArrayList<GsonSuperClass>();
        listDataChild = new HashMap<Integer, PriceOptionGson[]>();
    	
    	if(ro.result == -1)
		{
			Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
		}
		else
		{
			if(departures != null)
			{
				resultsLinBottomDivider.setVisibility(View.VISIBLE);
				
				// Adding child data
		        for(int i = 0; i < departures.size(); i++)
		        {
		        	// Outbound keeps departures whose originId equals the search origin; inbound
		        	// keeps those whose destinationId equals it. For origin 5, outbound keeps rows
		        	// leaving 5 and inbound keeps rows arriving at 5.
		        	if(!isInbound)
		        	{
		        		if(search.getOriginId() == departures.get(i).originId)
		        		{
		        			listDataHeader.add(departures.get(i));
		        			
		        			PriceOptionGson[] priceOptions = departures.get(i).priceOptions;
			                
			                // Two departures with the same id both become groups, but the second
			                // one's price options replace the first's in the map, so both groups
			                // show the same children.
			                listDataChild.put(departures.get(i).id, priceOptions); // Header, Child data
		        		}
		        	} 
		        	else 
		        	{
		        		if(search.getOriginId() == departures.get(i).destinationId)
		        		{
		        			listDataHeader.add(departures.get(i));
		        			
		        			PriceOptionGson[] priceOptions = departures.get(i).priceOptions;
			                
			                listDataChild.put(departures.get(i).id, priceOptions); // Header, Child data
		        		}
		        	}
		        }
		        
		        // A new adapter is created and set, rather than the old one being updated, because
		        // the collections above are new objects.
		        listAdapter = new _ExpandableScheduleListAdapter(mContext, listDataHeader, listDataChild, resultsLin);
		        
		        listAdapter.notifyDataSetChanged();
		        resultsLin.setAdapter(listAdapter);
		        // Listview Group expanded listener: keep only one group open
		        resultsLin.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
		            @Override
		            public void onGroupExpand(int groupPosition) {
		            	// Only one group stays open: expanding group 2 while group 0 is open
		            	// collapses 0 and stores 2; re-expanding the same group collapses nothing.
		            	if(lastPosition != -1 && groupPosition != lastPosition)
		            	{
		            		resultsLin.collapseGroup(lastPosition);
		            	}
		            	lastPosition = groupPosition;
		            }
		        });
		        
		        // Listview on child click listener
		        resultsLin.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		                    @Override
		                    public boolean onChildClick(ExpandableListView parent, View v,
		                            int groupPosition, int childPosition, long id) {
		                    	// The cast runs on each click, so the host activity must implement
		                    	// ScheduleItemClickListener.
		                    	iScheduleItemClickListener = ((ScheduleItemClickListener) mContext);
		                		
		                        AppUtils appu = new AppUtils();
		                        GsonSuperClass departure = listDataHeader.get(groupPosition);
		                        String depTime = departure.departureTime;
	                        	PriceOptionGson priceOption = listDataChild.get(listDataHeader.get(groupPosition).id)[childPosition];
		                        
		                        Calendar c = null;
								try {
									// Appending "Z" parses the time as UTC; the next line
									// subtracts the device zone offset so the local time equals
									// the time in the string. In a zone at UTC-5, "10:00" becomes
									// 10:00 UTC, adding 5 hours gives 15:00 UTC, and that reads
									// 10:00 locally.
									c = ISO8601.toCalendar(depTime + "Z");
								} catch (ParseException e) {
									e.printStackTrace();
								}
		            			c.add(Calendar.MILLISECOND, 0 - TimeZone.getDefault().getOffset(c.getTimeInMillis()));
		            			
		                        if(isInbound)
		                        {
		                        	System.out.println("dep IDS: " + departure.id);

		                        	// Inbound and outbound use separate sets of setters, so
		                        	// choosing one leg never overwrites the other leg's saved
		                        	// choice.
		                        	search.setPriceInbound(departure.price.adult);
		                			search.setOrderFeeInbound(departure.orderFee);
		                			search.setServiceChargeInbound(departure.price.serviceCharge);
		                			search.setRewardPointsEarnRateInbound(departure.rewardpointsEarnRate);
		                			search.setRewardPointsSpendRateInbound(departure.rewardpointsSpendRate);
		                			search.setDepartureIdInbound(departure.id);
		                			search.setDepartureTimeInbound(appu.formatCalendarTime(c));
		                			search.setPoTitleInbound(priceOption.title);
		                			search.setPoTypeInbound(priceOption.type);
		                			search.setPoCategoryInbound(priceOption.category);
		                			search.setPoPriceInbound(priceOption.price);
		                			search.setPoTaxInbound(priceOption.tax);
		                			search.setPoServiceChargeInbound(priceOption.serviceCharge);
		                			search.setPoListingOrderInbound(priceOption.listingOrder);
		                			search.setPoRefundableInbound(priceOption.refundable);
		                			search.setPoScheduleItemIdInbound(priceOption.scheduleItemId);
		                        }
		                        else
		                        {
		                        	System.out.println("dep IDS: " + departure.id);

		                        	search.setPriceOutbound(departure.price.adult);
		                			search.setOrderFeeOutbound(departure.orderFee);
		                			search.setServiceChargeOutbound(departure.price.serviceCharge);
		                			search.setRewardPointsEarnRateOutbound(departure.rewardpointsEarnRate);
		                			search.setRewardPointsSpendRateOutbound(departure.rewardpointsSpendRate);
		                			search.setDepartureIdOutbound(departure.id);
		                			search.setDepartureTimeOutbound(appu.formatCalendarTime(c));
		                			search.setPoTitleOutbound(priceOption.title);
		                			search.setPoTypeOutbound(priceOption.type);
		                			search.setPoCategoryOutbound(priceOption.category);
		                			search.setPoPriceOutbound(priceOption.price);
		                			search.setPoTaxOutbound(priceOption.tax);
		                			search.setPoServiceChargeOutbound(priceOption.serviceCharge);
		                			search.setPoListingOrderOutbound(priceOption.listingOrder);
		                			search.setPoRefundableOutbound(priceOption.refundable);
		                			search.setPoScheduleItemIdOutbound(priceOption.scheduleItemId);
		                        }
		                        // The values set above are written back only here, just before the
		                        // host activity is notified.
		                        search.setPrefsFromValues();
		                        
		                        System.out.println("schedule item click");
		                        iScheduleItemClickListener.onScheduleItemClick(v, "", isInbound); // page = ""
		                        
		                        // Returning false leaves the click unconsumed, so the list still
		                        // does its default handling.
		                        return false;
		                    }
		                });
			}
		}
	}
    
    /**
     * Expects a JSON array and returns the data of its first element only. It returns null when
     * that element or its data is null, and also when parsing fails or the array is empty, since
     * the exception is caught and logged.
     */
    public List<PriceOptionGson> parse(String jsonStr)throws JSONException{

	    try{
		    Gson g = new Gson();
	        GsonResponsePriceOptions responseArray[] = g.fromJson(jsonStr, GsonResponsePriceOptions[].class);
		    GsonResponsePriceOptions firstResponse = responseArray[0];
		    if(firstResponse != null)
		    {
			    if(firstResponse.data != null)
			    {
			    	return firstResponse.data;
			    }
		    }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    }
	    
		return null;
    }

	private void refreshResults() {
		Slog.d("result");
		
    	// Header rows are redrawn first; the departures request below always sends the departure
    	// date, and sends the return date only for a round trip (otherwise ""), whichever leg this
    	// fragment shows.
    	appu.populateOutboundInboundRows(mContext, mRootView, isInbound, search, false, isInbound, false);
    	
    	if(isInbound){					// if inbound
    		vDateSelectorDate.setText(appu.formatShortJavaDate(search.getDateReturn()));
    	} else {						// if outbound
    		vDateSelectorDate.setText(appu.formatShortJavaDate(search.getDateDepart()));
    	}
		
 		//send request for schedules from the selected search options
    	apiu.departuresGet(search.getOriginId(), 
 				search.getDestinationId(), 
 				appu.formatJavaDateTimeForApi(search.getDateDepart()), 
 				search.getTravelers(), 
 				search.isRoundTrip() ? appu.formatJavaDateTimeForApi(search.getDateReturn()) : "",
 				true);
 		
 		// Refreshed before the check so the previous-day button is compared against a current
 		// bound.
 		nycDateTime = appu.setNycDateTime();
 		Date dateCheck = new Date(isInbound ? search.getDateReturn() : search.getDateDepart());
 		enableDisableDateSelectors(dateCheck);
	}

	@Override
	public void onClick(View v) {
		//each view can hold it's own id  here so we know which to handle
		Slog.d("vTag = " + v.getTag());
		// The leg's date is read before the tag check; a tag other than "prev" or "next" leaves
		// the date unchanged and only refreshes.
		Date dateCheck = new Date(isInbound ? search.getDateReturn() : search.getDateDepart());
		Calendar c = Calendar.getInstance(); 
		c.setTime(dateCheck); 
		if("prev".equals(v.getTag().toString()))
		{
			if(!isInbound){
				// Calendar.DATE rolls over month and year, so stepping back from the first of a
				// month lands on the last day of the previous month.
				c.add(Calendar.DATE, -1);
				dateCheck = c.getTime();
				search.setDateDepart(dateCheck.getTime());
				
			} else {
				c.add(Calendar.DATE, -1);
				dateCheck = c.getTime();
				search.setDateReturn(dateCheck.getTime());
			}
		}
		else if ("next".equals(v.getTag().toString()))
		{
			if(!isInbound){
				c.add(Calendar.DATE, 1);
				dateCheck = c.getTime();
				search.setDateDepart(dateCheck.getTime());
				
			} else {
				c.add(Calendar.DATE, 1);
				dateCheck = c.getTime();
				search.setDateReturn(dateCheck.getTime());
			}
		}
		
		// refreshResults sends the new date to the API and updates the previous-day button before
		// the call below runs.
		refreshResults();
		
		enableDisableDateSelectors(dateCheck);
	}
	
	/**
	 * Only the previous-day button is changed; the next-day button is never disabled here.
	 */
	private void enableDisableDateSelectors(Date dateCheck) {
		// A date earlier than nycDateTime disables going back, whatever the leg.
		if(dateCheck.getTime() < nycDateTime)
		{
			vPrevDate.setEnabled(false);
			Slog.d("CAN'T GO BACK");
		}
		else
		{
			if(isInbound)
			{
				// For inbound the return date must be strictly after the departure date for going
				// back to be allowed; when they are equal the button is disabled, so the return
				// cannot move before the departure.
				if(dateCheck.getTime() > search.getDateDepart())
				{	
					vPrevDate.setEnabled(true);
				}
				else
				{
					vPrevDate.setEnabled(false);
					Slog.d("CAN'T GO BACK BEFORE DEPART DATE");
				}
			}
			else
				vPrevDate.setEnabled(true);
		}
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    	try{
    		// Any failure while cancelling is printed and also sent to Crashlytics.
    		apiu.cancel();	//cancel any active api calls
    	}
    	catch(Exception e){
    		e.printStackTrace();
        	Crashlytics.logException(e);
    	}
    }
    
    @Override
    public void onPause() {
        super.onPause();
    	
		// hide the keyboard if a view has focus
	    View view = ((Activity)mContext).getCurrentFocus();
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //implemented by the hosting activity
    public interface ScheduleItemClickListener{
    	/**
    	 * This fragment always passes an empty page string, and isInbound tells the host which leg
    	 * was chosen.
    	 */
    	public void onScheduleItemClick(View v, String page, boolean isInbound);
    }
}
