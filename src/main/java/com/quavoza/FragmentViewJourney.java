/*
 * Shows one booked order item from local content providers and handles its map, calendar and
 * cancel actions. onCreateView reads JOURNEY_ID, wires an ApiUtils back to this fragment, binds
 * the views in captureViews, then calls displayDepartures. That method queries price options,
 * order items, orders and locations in turn, and it fills the fields that later steps and the
 * click handlers share. When the order row is missing locally it requests it through ApiUtils, and
 * orderGetCallback fills in the traveler name. A confirmed cancel dialog calls ordersItemCancel,
 * and cancelCallback updates the views and marks the item canceled in the local table.
 */
package com.quavoza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quavoza.objects.CustomerObject;
import com.quavoza.providers.LocationsTable;
import com.quavoza.providers.OrderItemsPriceOptionsTable;
import com.quavoza.providers.OrderItemsTable;
import com.quavoza.providers.OrdersTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.ISO8601;
import com.quavoza.utils.ResponseObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FragmentViewJourney extends Fragment implements View.OnClickListener {
	
	public static final String JOURNEY_ID = "journey_id";
	
	Context mContext;
	
	private ApiUtils apiu;
	
	/**
	 * Used as orderItemId in the price-options query and as id in the order-items query.
	 */
	private int journeyId;
	/**
	 * These fields are filled by displayDepartures and read by later queries, click handlers and
	 * callbacks; if the order-item row is missing they keep 0 or null.
	 */
	private int mOrderItemId;
	private int mOrderId;
	private int departStationId;
	private String mAddress;
	private String mRoute;
	private Calendar mDepart;
	/**
	 * Departure time plus a fixed 180 minutes, handed to the calendar entry.
	 */
	private Calendar mArrive;
	float mTotalFare;
	
	private TextView vShowTicket;
	private TextView vTicketCanceled;
	private TextView vBookingRef;
	private TextView vTravelerName;
	private TextView vQuantity;
	private TextView vDepartDate;
	private TextView vDepartTime;
	private TextView vFrom;
	private TextView vto;
	private TextView vBookingDate;
	private TextView vTotalFare;
	private TextView vTicketType;
	private TextView vDepartureStationAddressHeading;
	private TextView vDepartureStationAddress;
	private View vDepartureStationAddressDivider;
	private TextView vTicketTypeDesc;
	private TextView vTicketTypePleaseNote;
	private Button vViewMapBttn;
	private Button vAddToCalendarBttn;
	private Button vCancelTicketBttn;
	
	
	private CustomerObject customer;
	
	private AppUtils appu = new AppUtils();
	
	/**
	 * Assigned at the end of displayDepartures from the host activity; used by the view_map click.
	 */
	FragmentBusStation.ViewMapClickListener iViewMapClickListener;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_journey, container, false);
        
        Bundle dataObtained = getArguments(); // Receives Bundle
        // Arguments must be set; getInt yields 0 when JOURNEY_ID is absent.
        journeyId = dataObtained.getInt(JOURNEY_ID); // Retrieves Value
        
        mContext = getActivity();
        
        // The fragment is registered with ApiUtils before displayDepartures runs, because that
        // method may call ordersGet.
        apiu = new ApiUtils(mContext);
		apiu.setFragmentViewJourney(FragmentViewJourney.this);
		
		customer = new CustomerObject(mContext, true);
        
        // Must run before displayDepartures, which writes into the view fields bound here.
        captureViews(rootView);
                
        displayDepartures(null, rootView);
        
        SpannableString s = new SpannableString("Ticket Details".toUpperCase());
        s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Activity) mContext).getActionBar().setTitle(s);
        
        Slog.d("JOURNEY ID: "+journeyId);
        
        return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MainActivity) mContext).setDrawerHighlight(2,false);
	}

	@SuppressWarnings("deprecation")
	public void displayDepartures(ContentValues[] jString, View v) {
		
		String orderItemTitle = "";
		String cancelDesc = "";
		try {
			// Only the first matching row is read; with no row, title and cancelDesc stay empty,
			// so the please-note text below is not shown.
			Cursor cursor = mContext.getContentResolver().query(OrderItemsPriceOptionsTable.CONTENT_URI, null, "orderItemId" +"=\""+ journeyId+ "\"", null, null);
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					Slog.d("CURSOR_FIRST");
					orderItemTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					cancelDesc = cursor.getString(cursor.getColumnIndexOrThrow("cancelDescription"));
					
					vTicketType.setText(orderItemTitle);
					vTicketTypeDesc.setText(cancelDesc);
				}
				cursor.close();
			}
			
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			Slog.d("EXCEPTION");
			ex.printStackTrace();
		}
		
		int quantity;
		String departure;
		String from;
		String to;
		String bookingTime;
		int orderItemStatus;
		int totalDeparted;
		String cancelableUntilUTC;
		
		// Starts true and is cleared when the cancel deadline has passed or totalDeparted is above
		// 0.
		boolean canCancel = Boolean.TRUE;
		String cancelableUntil;
		
		try {
			Cursor cursor = mContext.getContentResolver().query(OrderItemsTable.CONTENT_URI, null, "id" +"=\""+ journeyId+ "\"", null, null);
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					Slog.d("CURSOR_FIRST");

					mOrderItemId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
					mOrderId = cursor.getInt(cursor.getColumnIndexOrThrow("orderId"));
					quantity = cursor.getInt(cursor.getColumnIndexOrThrow("itemQuantity"));
					departure = cursor.getString(cursor.getColumnIndexOrThrow("scheduledDateTime"));
					departStationId = cursor.getInt(cursor.getColumnIndexOrThrow("departStationId"));
					from = cursor.getString(cursor.getColumnIndexOrThrow("departStationNameFull"));
					to = cursor.getString(cursor.getColumnIndexOrThrow("arriveStationNameFull"));
					bookingTime = cursor.getString(cursor.getColumnIndexOrThrow("dated"));
					mTotalFare = cursor.getFloat(cursor.getColumnIndexOrThrow("itemTotal"));
					mRoute = cursor.getString(cursor.getColumnIndexOrThrow("productTitleEn"));
					orderItemStatus = cursor.getInt(cursor.getColumnIndexOrThrow("orderItemStatus"));
					totalDeparted = cursor.getInt(cursor.getColumnIndexOrThrow("totalDeparted"));
					cancelableUntilUTC = cursor.getString(cursor.getColumnIndexOrThrow("cancelableUntilUTC"));
					
					// If parsing fails, mArrive can still be null, and the add below throws; the
					// outer catch logs it and the remaining fields stay unset.
					Calendar mBookingDate = null;
					try {
						mDepart = ISO8601.toCalendar(departure+"Z");
						mArrive = ISO8601.toCalendar(departure+"Z");
						mBookingDate = ISO8601.toCalendar(bookingTime+"Z");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// One offset, taken at the departure instant, is subtracted from both times.
					// Example: on a device at UTC-5 (offset -18,000,000 ms), a stored 10:00 parsed
					// with Z reads 05:00 locally; subtracting the offset adds 5 hours, so the
					// local fields read 10:00, the stored wall-clock time.
					mArrive.add(Calendar.MINUTE, 180);
					int utcOffset = TimeZone.getDefault().getOffset(mDepart.getTimeInMillis());
					mDepart.add(Calendar.MILLISECOND, 0-utcOffset);
					mArrive.add(Calendar.MILLISECOND, 0-utcOffset);
					
					// The booking reference is the gb string resource followed by the order id.
					vBookingRef.setText(mContext.getString(R.string.gb)+String.valueOf(mOrderId));
					vQuantity.setText(String.valueOf(quantity));
					vDepartDate.setText(appu.formatCalendarDate(mDepart));
					vDepartTime.setText(appu.formatCalendarTime(mDepart));
					vFrom.setText(from);
					vto.setText(to);
					vBookingDate.setText(appu.formatCalendarDate(mBookingDate));
					vTotalFare.setText("$"+appu.formatPrice(mTotalFare));
					
					long nycDateTime = appu.setNycDateTime();
											
					// If cancelableUntilUTC fails to parse, this current UTC time stays as the
					// deadline.
					Calendar cancelUntil = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));

					try {cancelUntil = ISO8601.toCalendar(cancelableUntilUTC+"Z");} catch (ParseException ex) {ex.printStackTrace();}
					// Calendar.MONTH is zero-based, hence the +1; the fields are not zero-padded,
					// so 9:07:05 renders as 9:7:5.
					cancelableUntil = ""+cancelUntil.get(Calendar.YEAR)+"-"+(cancelUntil.get(Calendar.MONTH)+1)+"-"+cancelUntil.get(Calendar.DAY_OF_MONTH)+" "+cancelUntil.get(Calendar.HOUR_OF_DAY)+":"+cancelUntil.get(Calendar.MINUTE)+":"+cancelUntil.get(Calendar.SECOND);
					
					// convert to nyc time, read in the device's zone as setNycDateTime gives it
					cancelUntil.add(Calendar.MILLISECOND, TimeZone.getTimeZone("US/Eastern").getOffset(cancelUntil.getTimeInMillis()) - TimeZone.getDefault().getOffset(cancelUntil.getTimeInMillis()));
					// Rebuilt after the shift, replacing the earlier string.
					cancelableUntil = ""+cancelUntil.get(Calendar.YEAR)+"-"+(cancelUntil.get(Calendar.MONTH)+1)+"-"+cancelUntil.get(Calendar.DAY_OF_MONTH)+" "+cancelUntil.get(Calendar.HOUR_OF_DAY)+":"+cancelUntil.get(Calendar.MINUTE)+":"+cancelUntil.get(Calendar.SECOND);
					
					// cal holds the value from setNycDateTime. The deadline was shifted by the
					// Eastern offset minus the device offset, so both are compared in the same
					// terms.
					Calendar cal = GregorianCalendar.getInstance();
					cal.setTimeInMillis(nycDateTime);
					String starting = "UNTIL: "+cancelableUntil+"\n\nNOW: "+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+" "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
					// Example: a deadline of 14:00 and a now of 14:05 make before true, so the
					// ticket cannot be cancelled; any departure count above 0 blocks it too.
					if (cancelUntil.before(cal) || totalDeparted > 0) {
						canCancel = Boolean.FALSE;
						Slog.v("DEPARTS", "BEFORE");							
					}
					
					// Status 0 shows the ticket. Any other value, such as the 1 written by
					// cancelCallback, shows the canceled label and hides the cancel button.
					if (orderItemStatus == 0) {
						vShowTicket.setVisibility(View.VISIBLE);
						vTicketCanceled.setVisibility(View.GONE);
						if (canCancel) {
							vCancelTicketBttn.setVisibility(View.VISIBLE);
							// The note and description appear only when the price option has a
							// non-empty cancelDescription; otherwise their layout visibility is
							// left unchanged.
							if (cancelDesc.length() > 0) {
								vTicketTypePleaseNote.setVisibility(View.VISIBLE);
								vTicketTypeDesc.setVisibility(View.VISIBLE);
							}
						} else {
							vCancelTicketBttn.setVisibility(View.GONE);
							vTicketTypePleaseNote.setVisibility(View.GONE);
							vTicketTypeDesc.setVisibility(View.GONE);
						}
					} else {
						vShowTicket.setVisibility(View.GONE);
						vTicketCanceled.setVisibility(View.VISIBLE);
						vCancelTicketBttn.setVisibility(View.GONE);
					}
				} else {
					// No row leaves the order fields at their previous values, so the orders and
					// locations queries below use mOrderId and departStationId of 0 on a first
					// display.
					Slog.d("CURSOR_EMPTY");
				}
				
				cursor.close();
			} else {
				Slog.d("CURSOR_NULL");
			}							
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			Slog.d("EXCEPTION");
			ex.printStackTrace();
		}
		
		// Unlike the blocks above, the queries from here on are not inside try/catch, so a
		// provider exception reaches the caller.
		boolean getOrderFromApi = Boolean.FALSE;
		
		Cursor cursor = mContext.getContentResolver().query(OrdersTable.CONTENT_URI, null, "id" +"=\""+ mOrderId+ "\"", null, null);
		if(cursor != null) {
			// An empty orders result triggers the API fetch once the location lookup is done.
			if (cursor.getCount() == 0) {
				getOrderFromApi = Boolean.TRUE;
			}
			
			if (cursor.moveToFirst()) {
				String passenger = cursor.getString(cursor.getColumnIndexOrThrow("travelerName"));
				vTravelerName.setText(passenger);
									
			}
			
			cursor.close();
		}
		
		boolean gotLocation = Boolean.FALSE;
		
		// With no location row, the map button and every address view are hidden.
		Cursor locationCursor = mContext.getContentResolver().query(LocationsTable.CONTENT_URI, null, "id" +"=\""+ departStationId + "\"", null, null);
		if(locationCursor != null) {
			if (locationCursor.moveToFirst()) {
				gotLocation = Boolean.TRUE;
				
				mAddress = locationCursor.getString(locationCursor.getColumnIndexOrThrow("stationAddress"));
				vDepartureStationAddress.setText(mAddress);
			}
			
			locationCursor.close();			
		}
		
		if (!gotLocation) {
			vViewMapBttn.setVisibility(View.GONE);
			vDepartureStationAddressHeading.setVisibility(View.GONE);
			vDepartureStationAddress.setVisibility(View.GONE);
			vDepartureStationAddressDivider.setVisibility(View.GONE);
		}
		
		if (getOrderFromApi) {
			getOrderFromApi();
		}
		
		iViewMapClickListener = (FragmentBusStation.ViewMapClickListener) mContext;
	}
	
	private void getOrderFromApi() {
		Slog.i("GB VIEW JOURNEY", "order missing");
		apiu.ordersGet(customer.getCustomerId(), String.valueOf(mOrderId), "1");
	}

	/**
	 * The order row is re-read by mOrderId after the fetch, and the traveler name is filled only
	 * if the row now exists locally.
	 */
	public void orderGetCallback(int result) {
		Cursor cursor = mContext.getContentResolver().query(OrdersTable.CONTENT_URI, null, "id" +"=\""+ mOrderId+ "\"", null, null);
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				String passenger = cursor.getString(cursor.getColumnIndexOrThrow("travelerName"));
				vTravelerName.setText(passenger);
			}
			cursor.close();
		}
		Slog.i("GB VIEW JOURNEY", "order missing callback");
	}
	
	/**
	 * Result 0 switches the views to the canceled state and writes orderItemStatus 1, so a later
	 * displayDepartures shows the canceled label. Result -1 shows a generic error toast, -2 adds
	 * the server's error text, and any other value changes nothing.
	 */
	public void cancelCallback(ResponseObject apiResponse) {
		if (apiResponse.result == 0) {
			vShowTicket.setVisibility(View.GONE);
			vTicketCanceled.setVisibility(View.VISIBLE);
			vCancelTicketBttn.setVisibility(View.GONE);
			vTicketTypeDesc.setVisibility(View.GONE);
			
			ContentValues cv = new ContentValues();
			cv.put("orderItemStatus", Integer.valueOf(1));
			// mOrderItemId comes from the order-items row read in displayDepartures.
			mContext.getContentResolver().update(OrderItemsTable.CONTENT_URI, cv, "id"+"="+mOrderItemId, null);
			
		} else if (apiResponse.result == -1) {
			Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
		} else if (apiResponse.result == -2) {
			Toast.makeText(mContext, mContext.getString(R.string.error) + "\n" + apiResponse.error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The map and calendar buttons route through this fragment's onClick by tag. The cancel button
	 * instead gets its own listener, which first asks for confirmation.
	 */
	private void captureViews(View rootView) {
		vShowTicket = (TextView) rootView.findViewById(R.id.show_ticket);
		vTicketCanceled = (TextView) rootView.findViewById(R.id.ticket_canceled);
		vBookingRef = (TextView) rootView.findViewById(R.id.booking_ref);
		vTravelerName = (TextView) rootView.findViewById(R.id.traveler_name);
		vQuantity = (TextView) rootView.findViewById(R.id.quantity);
		vDepartDate = (TextView) rootView.findViewById(R.id.departs);
		vDepartTime = (TextView) rootView.findViewById(R.id.time);
		vFrom = (TextView) rootView.findViewById(R.id.from);
		vto = (TextView) rootView.findViewById(R.id.to);
		vBookingDate = (TextView) rootView.findViewById(R.id.booking_date);
		vTotalFare = (TextView) rootView.findViewById(R.id.total_fare);
		vTicketType = (TextView) rootView.findViewById(R.id.ticket_type);
		vDepartureStationAddressHeading = (TextView) rootView.findViewById(R.id.departure_station_address_heading);
		vDepartureStationAddress = (TextView) rootView.findViewById(R.id.departure_station_address);
		vDepartureStationAddressDivider = rootView.findViewById(R.id.departure_station_address_divider);
		vViewMapBttn = (Button) rootView.findViewById(R.id.view_map);
		vViewMapBttn.setOnClickListener(this);
		vAddToCalendarBttn = (Button) rootView.findViewById(R.id.add_to_calendar);
		vAddToCalendarBttn.setOnClickListener(this);
		vTicketTypeDesc = (TextView) rootView.findViewById(R.id.ticket_type_desc);
		vTicketTypePleaseNote = (TextView) rootView.findViewById(R.id.ticket_type_please_note);
		vCancelTicketBttn = (Button) rootView.findViewById(R.id.cancel_ticket);
		vCancelTicketBttn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		        builder.setMessage(R.string.sure_cancel_ticket)
		            .setPositiveButton(R.string.yes, dialogClickListener)
		            .setNegativeButton(R.string.no, dialogClickListener).show();				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by tag string, so the buttons' tags in the layout must match these
		// literals; a view without a tag throws NullPointerException.
		if ("add_to_calendar".equals(v.getTag().toString())) {
			// Route, address and times come from displayDepartures; they are null if the
			// order-item row was missing.
			appu.addToCalendar(mContext, mRoute, mAddress, mDepart, mArrive);
		} else if ("view_map".equals(v.getTag().toString())) {
			iViewMapClickListener.onViewMapClick(v, departStationId, Boolean.FALSE);
		} else if ("cancel_ticket".equals(v.getTag().toString())) {
			
		}
		
	}
	
	/**
	 * A field initialized at construction, so it already exists when captureViews attaches the
	 * cancel dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button sends the cancel request; the negative button just lets the
			// dialog close.
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:

				Log.i("gb", "cancel_ticket");
                // The fare, order id and item id are those loaded by displayDepartures; the
                // customer id comes from a freshly built CustomerObject.
                apiu.ordersItemCancel(mTotalFare, new CustomerObject(mContext).getCustomerId(), mOrderId, mOrderItemId);
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};
	public void onStart() {
		super.onStart();
	}

}
