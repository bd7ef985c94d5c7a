/*
 * Shows the departures for one leg of the stored search, outbound or inbound as set by the
 * IS_INBOUND argument, with day-by-day date stepping and pull-to-refresh. onCreateView wires the
 * views and calls refreshResults. refreshResults shows the refresh spinner, fills the header rows,
 * sets the date label, requests departures through ApiUtils and updates the previous-day arrow.
 * displayDepartures stops the spinner and rebuilds the list from the rows it is given. onClick
 * moves the leg's date in the shared SearchObject by one day and refreshes again, so search,
 * isInbound and nycDateTime tie every step together.
 */
package com.quavoza;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quavoza.objects.SearchObject;
import com.quavoza.providers.LocationsTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.ResponseObject;
import com.quavoza.utils.ScheduleItemViewOLD;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentResultsOLD extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    public static final String IS_INBOUND = "is_inbound";
    private Context mContext;
    private View mRootView;
    private SearchObject search;
    private AppUtils appu = new AppUtils();
    private View resultsLinBottomDivider;
    private long nycDateTime;
    private TextView vDateSelectorDate;
    private boolean isInbound;
    private ImageView vPrevDate, vNextDate;
    private LinearLayout resultsLin;
    private ApiUtils apiu;

    SwipeRefreshLayout swipeLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_results, container, false);
        mContext = getActivity();

        int mainBackgroundId = mContext.getResources().getIdentifier("home_bg".toLowerCase(Locale.getDefault()), "drawable", mContext.getPackageName());

        apiu = new ApiUtils(mContext);

        search =  new SearchObject(mContext, true);

        // An arguments Bundle must be supplied or this call throws; a Bundle without the key reads
        // as false, which means outbound.
        isInbound = getArguments().getBoolean(FragmentResultsOLD.IS_INBOUND);

        // Any exception here, including a missing column from getColumnIndexOrThrow, goes to
        // Crashlytics instead of stopping view creation.
        try {
            Cursor locations = mContext.getContentResolver().query(LocationsTable.CONTENT_URI,
                    null, "id=\"" + search.getDestinationId() + "\"", null, null);
            if (locations != null) {
                if (locations.moveToFirst()) {
                    do {
                        int id = locations.getInt(locations.getColumnIndexOrThrow("id"));
                        String name = locations.getString(locations.getColumnIndexOrThrow("stationName"));
                    } while (locations.moveToNext());
                }
                locations.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        vDateSelectorDate = (TextView) rootView.findViewById(R.id.date);

        vPrevDate = (ImageView) rootView.findViewById(R.id.prev);
        vPrevDate.setOnClickListener(this);
        vNextDate = (ImageView) rootView.findViewById(R.id.next);
        vNextDate.setOnClickListener(this);


        resultsLin = (LinearLayout) rootView.findViewById(R.id.results_lin);
        resultsLinBottomDivider = rootView.findViewById(R.id.results_lin_bottom_divider);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeLayout.setHapticFeedbackEnabled(true);

        // This must be set before refreshResults, because populateOutboundInboundRows is handed
        // mRootView.
        mRootView = rootView;
        refreshResults();

        // The whole upper-cased title gets the custom typeface, from index 0 to its length.
        SpannableString title = new SpannableString("Book Outbound".toUpperCase());
        if (isInbound) {
            title = new SpannableString("Book Inbound".toUpperCase());
        }
        title.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Activity) mContext).getActionBar().setTitle(title);

        return rootView;
    }

    @Override
    public void onRefresh() {
        refreshResults();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)mContext).setDrawerHighlight(1,false);
    }

    /**
     * An error result of -1 shows a toast and leaves the current rows in place. Any other result
     * clears the list first, so a null array leaves it empty.
     */
    public void displayDepartures(ContentValues[] cvArr, ResponseObject response){
        swipeLayout.setRefreshing(false);
        if(response.result == -1){
            Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
        }else{
            resultsLin.removeAllViews();

            if(cvArr!=null) {
                resultsLinBottomDivider.setVisibility(LinearLayout.VISIBLE);
                // For example, with search origin 5, an outbound screen keeps rows whose origin_id
                // is 5. An inbound screen keeps rows whose destination_id is 5, so each leg lists
                // only trips that touch the origin from its own side.
                for (int i = 0; i < cvArr.length; i++) {
                    // Outbound legs leave from the search origin; inbound legs arrive at it
                    if ((isInbound == false && search.getOriginId() == cvArr[i].getAsInteger("origin_id")) ||
                            (isInbound == true && search.getOriginId() == cvArr[i].getAsInteger("destination_id"))) {
                        resultsLin.addView(new ScheduleItemViewOLD(mContext, cvArr[i], isInbound, nycDateTime));
                    }

                }
            }
        }
    }

    /**
     * Both onCreateView and onRefresh call this, and onClick calls it after each date step. It
     * reads the current dates from search each time, so a changed date is picked up here.
     */
    private void refreshResults(){

        // The spinner is turned on through post, so it runs later on the UI thread and not while
        // onCreateView is still building the layout. displayDepartures turns it off again.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        Slog.d("result");

        appu.populateOutboundInboundRows(mContext, mRootView, isInbound, search, false, isInbound, false);


        if(isInbound){
            vDateSelectorDate.setText(appu.formatShortJavaDate(search.getDateReturn()));
        }else{
            vDateSelectorDate.setText(appu.formatShortJavaDate(search.getDateDepart()));
        }

        String departDate;
        // A one-way search sends an empty return date. The depart date is always sent, even on the
        // inbound screen.
        String returnDate = search.isRoundTrip() ? appu.formatJavaDateTimeForApi(search.getDateReturn()) : "";
        departDate = appu.formatJavaDateTimeForApi(search.getDateDepart());
        apiu.departuresGet(search.getOriginId(), search.getDestinationId(), departDate, search.getTravelers(), returnDate, true);

        // This is refreshed before the arrow check below, because enableDisableDateSelectors
        // compares the leg date against it.
        nycDateTime = appu.setNycDateTime();

        enableDisableDateSelectors(new Date(isInbound ? search.getDateReturn() : search.getDateDepart()));

    }


    public interface ScheduleItemClickListener{
        public void onScheduleItemClick(View view, String timesheetId, boolean isWheelchairLoading);
    }

    @Override
    public void onClick(View view) {
        Slog.d("vTag = "+view.getTag());
        // The leg's current date is the return date when inbound and the depart date otherwise. A
        // tag other than "prev" or "next" leaves it unchanged but still refreshes.
        Date date =  new Date(isInbound? search.getDateReturn(): search.getDateDepart());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if("prev".equals(view.getTag().toString())){

            if(isInbound==false){
                // Adding to DAY_OF_MONTH rolls over month and year, so stepping back from the 1st
                // gives the last day of the previous month.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                date = cal.getTime();
                search.setDateDepart(date.getTime());
            }else{
                cal.add(Calendar.DAY_OF_MONTH, -1);
                date = cal.getTime();

                search.setDateReturn(date.getTime());

            }

        }else if("next".equals(view.getTag().toString())){

            if(isInbound==false){
                cal.add(Calendar.DAY_OF_MONTH, 1);
                date = cal.getTime();
                search.setDateDepart(date.getTime());
            }else{
                cal.add(Calendar.DAY_OF_MONTH, 1);
                date = cal.getTime();
                search.setDateReturn(date.getTime());
            }
        }


        // The arrow is checked again with the new date after the refresh.
        refreshResults();
        enableDisableDateSelectors(date);
    }

    /**
     * Only the previous-day arrow is ever disabled; next stays enabled. A date earlier than
     * nycDateTime blocks going back. An inbound date on or before the depart date also blocks it:
     * with depart on day D and return on D+1, one press back gives D and the arrow turns off.
     */
    private void enableDisableDateSelectors(Date date){
        if(date.getTime() < nycDateTime){
            vPrevDate.setEnabled(false);
            Slog.d("CAN'T GO BACK");
        }else if(isInbound==true && date.getTime() <= search.getDateDepart()){
            vPrevDate.setEnabled(false);
            Slog.d("CAN'T GO BACK BEFORE DEPART DATE");
        }else{
            vPrevDate.setEnabled(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Outstanding requests are cancelled when the fragment is destroyed. A failure is
            // logged and never propagates.
            apiu.cancel();
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The soft keyboard is hidden only when some view in the activity holds focus.
        View currentFocus = ((Activity) mContext).getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
