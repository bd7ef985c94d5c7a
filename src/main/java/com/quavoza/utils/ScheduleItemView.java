/*
 * Renders one bookable departure as a clickable row and records the choice when tapped. The
 * constructor reads times, adult price, seat counts and duration from the GsonSuperClass details
 * and fills the row's text views. It disables the whole row when the departure cannot be booked.
 * The host Context doubles as the click listener. The SearchObject created in the constructor is
 * the one onClick fills with the departure's price, fees, reward rates, id and time for either
 * leg, before saving it and notifying the host.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleItemView extends LinearLayout implements View.OnClickListener {

    private Context  mContext;
    final LinearLayout me;
    /**
     * Kept so that onClick can read the departure again after construction.
     */
    private GsonSuperClass departureDetails;

    private TextView vDeparts;
    private TextView vArrives;
    private TextView vPrice;
    private TextView vInfo;

    private int itId;
    private float itTotal;
    private long itDate;
    private String itTitle;

    String typeTag;
    long dateInNyc;

    AppUtils au = new AppUtils();

    // LISTENERS
    FragmentResults.ScheduleItemClickListener iScheduleItemClickListener;

    private ImageView vEditBttn;
    private ImageView vAddAttBttn;

    /**
     * Chooses which leg onClick writes into: true fills the Inbound setters, false the Outbound
     * ones.
     */
    boolean thisScreenIsInbound;

    SearchObject search;

    public ScheduleItemView(Context context, GsonSuperClass sd, boolean pThisScreenIsInbound, long nycMillis) {
        super(context);

        mContext = context;
        thisScreenIsInbound = pThisScreenIsInbound;
        departureDetails = sd;

        me = this;

        // The Context must implement FragmentResults.ScheduleItemClickListener, or this cast
        // throws ClassCastException during construction.
        iScheduleItemClickListener = (FragmentResults.ScheduleItemClickListener)mContext;

        setOnClickListener(this);


        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater rowInflater = LayoutInflater.from(context);
        // With this as the root, the layout is attached here and rowView is this view itself.
        // Disabling rowView therefore disables the row and its click too.
        View rowView = rowInflater.inflate(R.layout.row_schedule_item, this);

        String dep = sd.departureTime;
        String arr = sd.arrivalTime;
        float p = sd.price.adult;
        int sold = sd.soldOut;
        int avSe = sd.availableSeats;
        String subt = sd.productSubtitleEn;
        int hrs = sd.durationHrs;
        int mins = sd.durationMins;

        // For example, 2 hours 15 minutes gives "<duration>: 2<hr> 15<min>. <subtitle>", with the
        // bracketed parts taken from string resources.
        String travelInfoTxt = mContext.getResources().getString(R.string.duration)+": "+hrs+mContext.getResources().getString(R.string.hr)+" "+mins+mContext.getResources().getString(R.string.min)+". "+subt;

        Calendar cDep = null;
        Calendar cArr = null;

        try {
            // Appending Z parses both times as UTC. A failure is logged and leaves the Calendar
            // null.
            cDep = ISO8601.toCalendar(dep+"Z");
            cArr = ISO8601.toCalendar(arr+"Z");
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        Calendar cD = au.adjustCalendarForNYP(cDep);
        Calendar cA = au.adjustCalendarForNYP(cArr);

        vDeparts = (TextView) rowView.findViewById(R.id.departs);
        vDeparts.setText(au.formatCalendarTime(cD));
        vArrives = (TextView) rowView.findViewById(R.id.arrives);
        vArrives.setText(au.formatCalendarTime(cA));
        vPrice = (TextView) rowView.findViewById(R.id.price);
        vPrice.setText("$"+au.formatPrice(p));

        vInfo = (TextView) rowView.findViewById(R.id.schedule_item_info);
        vInfo.setText(travelInfoTxt);

        LinearLayout l = (LinearLayout) rowView.findViewById(R.id.button_lin);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Calendar.MONTH is zero-based, so this log prints March as 2.
        System.out.println("item: " + cD.get(Calendar.YEAR) + "-" + (cD.get(Calendar.MONTH)) + "-" + cD.get(Calendar.DAY_OF_MONTH) + " " + cD.get(Calendar.HOUR_OF_DAY) + ":" + cD.get(Calendar.MINUTE) + " nyc: " + df.format(new Date(nycMillis)) + " DEPARTED: " + ((cD.getTime().getTime()) < nycMillis) + " compare " + cD.getTime().getTime() + " and " + nycMillis);

        search = new SearchObject(context, true);

        // The row is disabled when sold out, when fewer seats remain than the search's traveller
        // count (e.g. 2 seats for 3 travellers), or when the adjusted departure instant is earlier
        // than nycMillis.
        if (sold == 1 || avSe < search.getTravelers() || (cD.getTime().getTime()) < nycMillis) {
            disableAllViews(rowView);
            System.out.println("au.formatCalendarTime(cD) disabled: soldOut: "+sold+" availableSeats: "+avSe+" already left: "+(((cD.getTime().getTime()) < nycMillis)));
        }
    }

    /**
     * Recurses depth-first, so every descendant of a ViewGroup is disabled as well as the group
     * itself.
     */
    public void disableAllViews(View view) {
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                disableAllViews(group.getChildAt(idx));
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The raw departureTime is parsed again here instead of reusing the value adjusted for
        // display.
        String dep = departureDetails.departureTime;

        Calendar calAdj = null;
        try {
            calAdj = ISO8601.toCalendar(dep+"Z");
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        TimeZone tz = TimeZone.getDefault();
        // Subtracts the device zone's offset at that instant. An offset of -5 h moves the instant
        // 5 h later, and +1 h moves it 1 h earlier.
        calAdj.add(Calendar.MILLISECOND, 0 - tz.getOffset(calAdj.getTimeInMillis()));

        if (thisScreenIsInbound) {

            System.out.println("dep IDS: "+departureDetails.id);

            search.setPoPriceInbound(departureDetails.price.adult);
            search.setOrderFeeInbound(departureDetails.orderFee);
            search.setServiceChargeInbound(departureDetails.price.serviceCharge);
            search.setRewardPointsEarnRateInbound(departureDetails.rewardpointsEarnRate);
            search.setRewardPointsSpendRateInbound(departureDetails.rewardpointsSpendRate);

            search.setDepartureIdInbound(departureDetails.id);
            search.setDepartureTimeInbound(au.formatCalendarTime(calAdj));

        } else {

            System.out.println("dep IDS: "+departureDetails.id);

            search.setPriceOutbound(departureDetails.price.adult);
            search.setOrderFeeOutbound(departureDetails.orderFee);
            search.setServiceChargeOutbound(departureDetails.price.serviceCharge);
            search.setRewardPointsEarnRateOutbound(departureDetails.rewardpointsEarnRate);
            search.setRewardPointsSpendRateOutbound(departureDetails.rewardpointsSpendRate);

            search.setDepartureIdOutbound(departureDetails.id);
            search.setDepartureTimeOutbound(au.formatCalendarTime(calAdj));

        }

        // Runs after either branch's setters, so it sees the values written above.
        search.setPrefsFromValues();

        // CALL CLICK LISTENER
        System.out.println("schedule item click");
        // The host is notified last, after search has been updated. The second argument is always
        // an empty string.
        iScheduleItemClickListener.onScheduleItemClick(v, "", thisScreenIsInbound);

    }
}
