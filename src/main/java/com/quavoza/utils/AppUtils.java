/*
 * Collects helpers for the app's screens: a login-session check read from shared preferences,
 * filling journey and customer-address views, date, time and price formatting, email and integer
 * checks, device language choice, and launching a calendar insert screen. checkLogin,
 * isNetworkAvailable and toDip read mContext, which only the Context constructor sets; the
 * no-argument constructor leaves it null. captureViewsCustomerAddress must run before
 * populateCustomerAddress, because the second writes to views the first stores in fields. Several
 * formatters shift a timestamp by the device's time-zone offset before formatting, so their output
 * depends on the device zone.
 */
package com.quavoza.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavoza.R;
import com.quavoza.Slog;
import com.quavoza.objects.CustomerObject;
import com.quavoza.objects.SearchObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AppUtils {
	
	// Constructors
	public AppUtils() {
		
	}
	
	// Provide context
	Context mContext;
	/**
	 * Stores the context used for preferences, connectivity and display metrics.
	 */
	public AppUtils(Context c) {
		mContext = c;
	}
	
	
	/**
	 * Check that the user has already logged in.
	 * Check time and date stored <30 days
	 * 
	 * @return
	 */
	public boolean checkLogin() {
		// Reads the saved session from the private preferences file; each missing key falls back
		// to an empty string or zero, which fails the check below.
		SharedPreferences prefs = mContext.getSharedPreferences("MyPrefsFile", mContext.MODE_PRIVATE);
        	String emailAddress = prefs.getString("emailAddress", "");
        	int id = prefs.getInt("id",0);
        	String login_session = prefs.getString("login_session", "");
        	long login_date = prefs.getLong("login_date", 0);
        	
        	// Check how long the user session has lasted.
    	    Date d1 = new Date();
    	    Date d2 = new Date(login_date);
    	    // Whole days since login, truncated by integer division: 30 days and 23 hours gives 30
    	    // and still passes, 31 days gives 31 and fails. With no saved date, login_date is 0,
    	    // so the difference counts days from the epoch and is far above 30.
    	    int diff = (int) ((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24));
    	    Slog.d("Difference in days: "+diff);
        	
		boolean isSignedIn = false;
		// All four must hold: a positive id, a non-empty email and session token, and a session no
		// more than 30 days old.
		if (id > 0 && !emailAddress.isEmpty() && !login_session.isEmpty() && diff <=30) {
			isSignedIn = true;
		}
		
		return isSignedIn;
	}

	/**
	 * Fills the outbound row of a journey summary view, and the inbound row only when isReturn is
	 * true, then returns isReturn unchanged. Both price labels are shown only when showPrice is
	 * set, and start times are appended to the dates only when their flags are set.
	 */
	public boolean populateOutboundInboundRows(Context c, View v, boolean isReturn, SearchObject quote, boolean showPrice, boolean showOutboundStartTime, boolean showInboundStartTime) {
		
		LinearLayout rowOutbound = (LinearLayout) v.findViewById(R.id.row_outbound);
		ImageView vBusImageOutbound = (ImageView) v.findViewById(R.id.bus_img_outbound);
		TextView vBusRouteOutbound = (TextView) v.findViewById(R.id.bus_route_outbound);
		TextView vBusDateOutbound = (TextView) v.findViewById(R.id.bus_date_outbound);
		TextView vBusQtyOutbound = (TextView) v.findViewById(R.id.bus_qty_outbound);
		TextView vBusPriceOutbound = (TextView) v.findViewById(R.id.bus_price_outbound);
		
		LinearLayout rowInbound = (LinearLayout) v.findViewById(R.id.row_inbound);
		ImageView vBusImageInbound = (ImageView) v.findViewById(R.id.bus_img_inbound);
		TextView vBusRouteInbound = (TextView) v.findViewById(R.id.bus_route_inbound);
		TextView vBusDateInbound = (TextView) v.findViewById(R.id.bus_date_inbound);
		TextView vBusQtyInbound = (TextView) v.findViewById(R.id.bus_qty_inbound);
		TextView vBusPriceInbound = (TextView) v.findViewById(R.id.bus_price_inbound);
		
		// Outbound row
		rowOutbound.setVisibility(View.VISIBLE);
		// The inbound row starts hidden and is made visible below only for return journeys.
		rowInbound.setVisibility(View.GONE);
		
		// Outbound row
        String routeOutbound = quote.getOriginName() + " " + c.getResources().getString(R.string.to) + " " + quote.getDestinationName();
        // Dates go through formatShortJavaDate, so they carry the zone shift applied there.
        String dateOutbound = formatShortJavaDate(quote.getDateDepart());
        if (showOutboundStartTime) {
        	dateOutbound = dateOutbound+" - "+quote.getDepartureTimeOutbound();
        }
        vBusDateOutbound.setText(dateOutbound);
        vBusRouteOutbound.setText(routeOutbound);
        String travelers = "Quantity: "+quote.getTravelers();
        vBusQtyOutbound.setText(travelers);
        if (showPrice) {
        	String priceOutbound = formatPrice(quote.getPoPriceOutbound()*quote.getTravelers());
        	String priceInbound = formatPrice(quote.getPoPriceInbound()*quote.getTravelers());
        	vBusPriceOutbound.setVisibility(View.VISIBLE);
        	// Shows the single-traveler outbound price with two decimals and the outbound title;
        	// for example a price of 12.5 appears as $12.50 followed by the separator and title.
        	vBusPriceOutbound.setText(c.getResources().getString(R.string.price)+": $"+formatPrice(quote.getPoPriceOutbound()) + "  |  " + quote.getPoTitleOutbound());
        	
        	vBusPriceInbound.setVisibility(View.VISIBLE);
        	vBusPriceInbound.setText(c.getResources().getString(R.string.price)+": $"+formatPrice(quote.getPoPriceInbound()) + "  |  " + c.getResources().getString(R.string.total)+": $"+priceInbound);
        	vBusPriceInbound.setText(c.getResources().getString(R.string.price)+": $"+formatPrice(quote.getPoPriceInbound()) + "  |  " + quote.getPoTitleInbound());
        }
        
        // Inbound row - assuming it has already been searched and added to the journey
            if (isReturn) {
            	rowInbound.setVisibility(View.VISIBLE);
                // The inbound route reverses origin and destination and uses the return date and
                // inbound departure time.
                String routeInbound = quote.getDestinationName() + " " + c.getResources().getString(R.string.to) + " " + quote.getOriginName();
                String dateInbound = formatShortJavaDate(quote.getDateReturn());
                if (showInboundStartTime) {
                	dateInbound = dateInbound+" - "+quote.getDepartureTimeInbound();
                }
    	        vBusDateInbound.setText(dateInbound);
                vBusRouteInbound.setText(routeInbound);
                String travelersInbound = "Quantity: "+quote.getTravelers();
    	        vBusQtyInbound.setText(travelersInbound);
            }
		        
		return isReturn;
	}
	
	/**
	 * View references set by captureViewsCustomerAddress and written by populateCustomerAddress;
	 * they stay null until the capture call.
	 */
	private TextView vName;
	private TextView vAddressLine1;
	private TextView vAddressLine2;
	private TextView vCity;
	private TextView vZipPostalCode;
	private TextView vCountry; 
	private TextView vEmailAddress;
	public void captureViewsCustomerAddress(Context c, View v) {

        // Delivery Address.
    	vName = (TextView)v.findViewById(R.id.name);
    	vAddressLine1 = (TextView)v.findViewById(R.id.address_line_1); 
    	vAddressLine2 = (TextView)v.findViewById(R.id.address_line_2);
    	// The city field is bound to the third address-line view.
    	vCity = (TextView)v.findViewById(R.id.address_line_3); 
    	vZipPostalCode = (TextView)v.findViewById(R.id.postcode);
    	vCountry = (TextView)v.findViewById(R.id.country); 
    	vEmailAddress = (TextView)v.findViewById(R.id.email_address); 
		
	}
	
	public void populateCustomerAddress(Context c, CustomerObject customer) {
		
		// Build customer delivery address.
		vName.setText(customer.getTitleDesc()+" "+ customer.getFirstName()+" "+customer.getLastName());
    	vAddressLine1.setText(customer.getAddressLine1()); 
    	// An empty second address line hides its view instead of leaving a blank line; its text is
    	// still set either way.
    	if (customer.getAddressLine2().isEmpty()) {
    		vAddressLine2.setVisibility(View.GONE);
    	} else {
    		vAddressLine2.setVisibility(View.VISIBLE);
    	}
    	vAddressLine2.setText(customer.getAddressLine2());
    	vCity.setText(customer.getAddressLine3()); 
    	// A non-empty region is appended after a comma, so a third line of Albany and region NY
    	// give Albany, NY.
    	if (!customer.getRegion().isEmpty()) {
    		vCity.setText(customer.getAddressLine3()+", "+customer.getRegion());
    	}
    	vZipPostalCode.setText(customer.getPostcode());
    	vCountry.setText(customer.getCountry());
    	vEmailAddress.setText(customer.getEmailAddress());
	}

	/**
	 * Returns the current US Eastern wall-clock time reinterpreted as a device-local timestamp:
	 * the Eastern fields are written out as text and parsed in the default zone. For example, at
	 * 14:00 Eastern on a device set to UTC, the result is the epoch milliseconds of 14:00 UTC.
	 */
	public long setNycDateTime() {
		
		
		TimeZone timeZone = TimeZone.getTimeZone("US/Eastern");
        Calendar calendar = GregorianCalendar.getInstance(timeZone);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Calendar months are zero-based, hence the +1; fields are not zero-padded, which the
        // SimpleDateFormat parse still accepts since each field is separated by a delimiter.
        String dateString = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) +" "+ calendar.get(Calendar.HOUR_OF_DAY) +":"+ calendar.get(Calendar.MINUTE) +":"+ calendar.get(Calendar.SECOND);
        Date d = null;
		try {
			d = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
        long newDate = d.getTime();
        
        return newDate;
	}
	

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True when the system reports an active network, false when it reports none.
	    return activeNetworkInfo != null;
	}

	
	/**
	 * monthOfYear is zero-based as Calendar.set expects, so 0 gives January; the time of day keeps
	 * the current clock time.
	 */
	private String formatDateFromDatePicker(int year, int monthOfYear, int dayOfMonth) {
        String d = "";

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
        sdf.setCalendar(calendar);
        d = sdf.format(calendar.getTime());

        return d;
	}
	
	/**
	 * Produces the same weekday, month, day and year pattern as formatDateFromDatePicker.
	 */
	private String formatShortDateFromDatePicker(int year, int monthOfYear, int dayOfMonth) {
        String d = "";

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
        sdf.setCalendar(calendar);
        d = sdf.format(calendar.getTime());

        return d;
	}
	
	// EEE, MMM d, yyyy
	public String formatJavaDate(long mDate) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);
		
		// Formats the timestamp in the device's default zone and locale, with no offset shift.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
        sdf.setCalendar(calendar);
        String formatDate = sdf.format(calendar.getTime());

		return formatDate;
	}
	
	public String formatShortJavaDate(long mDate) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);
		
		// Work around - shift back by the default time zone offset
        TimeZone tz = TimeZone.getDefault();
        // offset includes daylight saving at mDate; offsetRaw does not and is used only in the log
        // line.
        int offset = tz.getOffset(mDate);
        int offsetRaw = tz.getRawOffset();
     	
		String format = "EEE, MMM d, yyyy";
		String formatDate = "";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		
		Slog.d("TIMEZONE: "+tz.getDisplayName()+" offset: "+(offset/1000/60/60)+" offsetRaw: "+(offsetRaw/1000/60/60));
		// Subtracting the zone offset makes the printed date the UTC date of mDate: at UTC-5, a
		// midnight-UTC timestamp would print as the previous day at 19:00, but after adding five
		// hours it prints as midnight on the same day.
		calendar.add(Calendar.MILLISECOND, 0-offset);
		
        sdf.setCalendar(calendar);
        formatDate = sdf.format(calendar.getTime());
        
		return formatDate;
	}
	
	private String formatJavaDateTime(long mDate) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);
		
		String formatDate = "";
		
		// hh is the zero-padded 12-hour clock and aaa the AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm aaa");
        sdf.setCalendar(calendar);
        formatDate = sdf.format(calendar.getTime());

		return formatDate;
	}
	
	public String formatJavaDateTimeForApi(long mDate) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);
		
		String formatDate = "";
		
		// Date only, as zero-padded year-month-day in the device's zone; the time of day is
		// dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setCalendar(calendar);
        formatDate = sdf.format(calendar.getTime());

		return formatDate;
	}
	
	/**
	 * Splits minutes since midnight into HH:mm, for example 545 gives 9 hours and 5 minutes and so
	 * 09:05. Hours are not wrapped at 24, so 1500 gives 25:00.
	 */
	public String formatTimeFromLong(long timeMinutes) {
		
        int hour = (int) Math.floor(timeMinutes/60);
        int min = (int) timeMinutes%60;

        // Format hours as string plus forced leading zero's for time format
        String hourStr = String.valueOf(hour);
        if (hour<10) {
                hourStr = "0"+String.valueOf(hour);
        }
        
        // Format minutes as string plus forced leading zero's for time format
        String minStr = String.valueOf(min);
        if (min<10) {
                minStr = "0"+String.valueOf(min);
        }

        String hourMinute = hourStr+":"+minStr;
		
		return hourMinute;
	}
	
	/**
	 * Same zero padding as formatTimeFromLong, so 7 and 30 give 07:30; values of 10 or more are
	 * used as they are.
	 */
	public String formatTimeFromHourMin(int hour, int min) {
		
        // Format hours as string plus forced leading zero's for time format
        String hourStr = String.valueOf(hour);
        if (hour<10) {
                hourStr = "0"+String.valueOf(hour);
        }
        
        // Format minutes as string plus forced leading zero's for time format
        String minStr = String.valueOf(min);
        if (min<10) {
                minStr = "0"+String.valueOf(min);
        }

        String hourMinute = hourStr+":"+minStr;
		
		return hourMinute;
	}
	
	/**
	 * Minute part of minutes since midnight, so 545 gives 5.
	 */
	public int getMinFromTime(int timeMinutes) {
        int min = timeMinutes%60;		
		return min;
	}
	
	/**
	 * Hour part by integer division, so 545 gives 9.
	 */
	public int getHourFromTime(int timeMinutes) {
        int hour = (int) Math.floor(timeMinutes/60);
		return hour;
	}
	
	public String formatCalendarTime(Calendar c)  {
		// h is the unpadded 12-hour clock, so 13:05 prints as 1:05 PM in English locales.
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa");
        sdf.setCalendar(c);
        String formatDate = sdf.format(c.getTime());

		return formatDate;
	}
	
	public String formatCalendarDate(Calendar c)  {
		// Unlike formatJavaDate, this pattern has no comma after the weekday.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d, yyyy");
        sdf.setCalendar(c);
        String formatDate = sdf.format(c.getTime());

		return formatDate;
	}
	
	public String formatPrice(float price) {
		// Always two decimals with at least one integer digit, using DecimalFormat's default
		// half-even rounding: 3.456 gives 3.46 and 0.5 gives 0.50. The decimal separator follows
		// the default locale.
		DecimalFormat price_round = new DecimalFormat("0.00");
		String newPrice = price_round.format(price);
		return newPrice;
	}
	
	/**
	 * Shifts the given calendar in place by minus the device zone offset and returns the same
	 * object, so the caller's calendar changes too; at UTC+2 the time moves back two hours.
	 */
	public Calendar adjustCalendarForNYP(Calendar c) {
        TimeZone mTz =  TimeZone.getDefault();
        int mOffset = mTz.getOffset(c.getTimeInMillis());
        c.add(Calendar.MILLISECOND, 0-mOffset);
		return c;
	}
	
	
	/**
	 * A local part of letters, digits and ._%+-, then @, a domain of letters, digits, dots and
	 * hyphens, then a dot and a two- to six-letter ending; matches() requires the whole string to
	 * fit.
	 */
	private static final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";

	private Pattern pattern;
	private Matcher matcher;

	
	/**
	 * Validate an email address with regular expression
	 * 
	 * @param email
	 *            email address for validation
	 * @return true valid email address, false invalid email address
	 */
	public boolean isValidEmail(final String email) {
		// The pattern is compiled again on each call and kept with its matcher in the fields
		// above.
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * Check string is a number
	 * 
	 * @param input String
	 * @return true is number, false not int
	 */
    public boolean isInteger( String input )  
    {  
       if (input == null) {
          return false;
       }
       int length = input.length();
       if (length == 0) {
          return false;
       }
       int i = 0;
       // Allow a leading minus sign
       if (input.charAt(0) == '-') {
          if (length == 1) {
             return false;
          }
          i = 1;
       }
       for (; i < length; i++) {
          char ch = input.charAt(i);
          if (ch < '0' || ch > '9') {
             return false;
          }
       }
       return true;
    }
    
    // Convert density-independent pixels to pixels
    public int toDip(int size) {       
        // Converts dp to pixels with the screen density and truncates, so 10 dp at density 1.5
        // gives 15 px and at 1.33 gives 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, mContext.getResources().getDisplayMetrics());
    }
    
    
    /**
     * Check what language the device is set to display
     * if that language is supported by the app the language is set.
     * 
     */
    public String deviceLanguageGet(Context context) {

        // Only the language code is compared, so regional variants such as Brazilian Portuguese
        // match pt; an unlisted language such as ja falls through to en.
        String lang = context.getResources().getConfiguration().locale.getLanguage();
       	// Supported languages
       	String[] languages = {"en", "es", "de", "fr", "it", "pt", "zh"};
       	for (int k = 0; k < languages.length; k++) {
           	// Check if the device language is supported
           	if (languages[k].equals(lang)) {
           		return lang;
           	}
        }

        // If language not supported then default English
        return "en";
    }
    
    /**
     * Background task that, when a network is available, posts a form with fixed username and
     * password fields to a departures endpoint and logs the response; it returns 0 in every case,
     * and onPostExecute does nothing with the result.
     */
    private class taskDoSomething extends AsyncTask<Long, Integer, Integer> {
        
           boolean successful                 =  false;
        
    		@Override
    		protected Integer doInBackground(Long... params) {

    			// Checked on the background thread; with no network, nothing is sent.
    			boolean network = isNetworkAvailable();
    	        
    	        if (!network) Slog.d("~~ Network not available");
    	        
    	        if(network) {
    	        	HttpClient httpclient = new DefaultHttpClient();
    		        HttpPost httppost = new HttpPost("api.coachline.example/Departures/Get/");
    		        try {
    		        		
    		                // Add your data
    		                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    		                nameValuePairs.add(new BasicNameValuePair("username", "app"));
    		                nameValuePairs.add(new BasicNameValuePair("password", "<PASSWORD>"));
    		                // Execute HTTP Post Request
    		                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		                HttpResponse response = httpclient.execute(httppost);
    		                
    		                Log.d("Http Post Response:", response.toString());
    	 
    		            } catch (ClientProtocolException e) {
    		            	// Protocol and I/O failures are only reported to the crash service;
    		            	// the task still returns 0.
    		            	Crashlytics.logException(e);
    		            } catch (IOException e) {
    		            	Crashlytics.logException(e);
    		            } finally {
    		            	// Releases the client's connections whether the request succeeded or
    		            	// threw.
    		            	httpclient.getConnectionManager().shutdown();
    		            }
    	        }
    			
    			return 0;
    		}
        
           @Override
           protected void onPostExecute(Integer result) {
           }
    }
    
    
    // Add to calendar
 	public void addToCalendar(Context c, String destination, String timeZoneEast, Calendar calendar, Calendar calEnd) {
 		
    	// Add to user calendar
    	String name = "Coachline Journey: "+destination;
    	// The timeZoneEast argument is placed in the event location field.
    	String address = timeZoneEast;
    	long startMillis = calendar.getTimeInMillis();
    	long endmillis = calEnd.getTimeInMillis();
    	
    	// Opens a calendar app's insert screen prefilled with these values rather than writing the
    	// event itself, so the user saves it; startActivity throws ActivityNotFoundException if no
    	// app handles the intent.
    	Intent calendarEvent = new Intent(Intent.ACTION_INSERT);
		calendarEvent.setType("vnd.android.cursor.item/event");
		calendarEvent.putExtra(CalendarContract.Events.TITLE, name);
		calendarEvent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
		calendarEvent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
		calendarEvent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endmillis);
		// The event is marked private and as busy time.
		calendarEvent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
		calendarEvent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
		
		c.startActivity(calendarEvent);
		Slog.d("Calendar Go");	
    
	}
 	
	
}
