/*
 * Lists the signed-in customer's booked journeys in a one-column RecyclerView inside a
 * swipe-to-refresh container, and shows a sign-in prompt when no one is logged in. onResume and a
 * swipe both go through refreshResults, which asks ApiUtils for the customer's order items;
 * ApiUtils is given a reference to this fragment, and displayDepartures rebuilds the list from the
 * OrderItemsTable content provider. The host activity must be a MainActivity that also implements
 * JourneyClickListener, since both casts are made on it. The sign-in button opens the login
 * fragment, and any other click goes to the activity with the view's Integer tag as the position.
 * onStop and onDestroy cancel ApiUtils work, and onStop and onPause stop the spinner.
 */
package com.quavoza;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quavoza.objects.CustomerObject;
import com.quavoza.providers.OrderItemsTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.ISO8601;
import com.quavoza.utils.Journey;
import com.quavoza.utils.JourneyListAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 *
 * Fragment for viewing Journeys
 *
 */
public class FragmentViewJourneys extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity, set in onCreateView; it is also cast to MainActivity and to
     * JourneyClickListener.
     */
    Context mContext;
    private RecyclerView mRecyclerView;
    private AppUtils appu;
    SwipeRefreshLayout swipeLayout;
    private ApiUtils apiu;
    private TextView vJourneysNotLoggedIn;
    private Button vSignIn;
    /**
     * The host activity seen through the callback interface; onClick passes journey clicks to it.
     */
    JourneyClickListener iJourneyClickListener;

    /**
     * Implemented by the host activity; position is the Integer tag of the clicked view.
     */
    public interface JourneyClickListener {
        void onJourneyClick(View view, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_view_journeys, container, false);
        mContext = getActivity();
        appu = new AppUtils(mContext);
        apiu = new ApiUtils(mContext);
        // Gives ApiUtils a reference to this fragment before any request is made from
        // refreshResults.
        apiu.setFragmentViewJourneys(this);

        // Throws ClassCastException at creation if the activity does not implement
        // JourneyClickListener.
        iJourneyClickListener = (JourneyClickListener) mContext;

        mRecyclerView = (RecyclerView) view.findViewById(R.id.content_recycler_view);
        GridLayoutManager gridLayout = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(gridLayout);

        vJourneysNotLoggedIn = (TextView) view.findViewById(R.id.journeys_not_logged_in);
        vSignIn = (Button) view.findViewById(R.id.sign_in);
        // This fragment handles the click itself; onClick tells it apart from journey clicks by
        // its "sign_in" tag.
        vSignIn.setOnClickListener(this);

        //swipe refresh layout
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colors while refreshing.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swipeLayout.setHapticFeedbackEnabled(true);

        //prepopulate some data while we wait for server refresh
        displayDepartures(null, view, 0);

        SpannableString s = new SpannableString("View Journeys".toUpperCase());
        // Applies the font span to the whole upper-cased title, from index 0 to its length.
        s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Activity) mContext).getActionBar().setTitle(s);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setDrawerHighlight(2, false);

        // Runs each time the fragment becomes visible, not only after creation, so the list is
        // requested again after returning from another screen or from sign-in.
        refreshResults();
    }

    @Override
    public void onRefresh() {
        refreshResults();
    }

    private void refreshResults() {

        if (appu.checkLogin()){

            // setRefreshing(true) is posted to the view's message queue so it runs on the UI
            // thread after pending layout, rather than directly as in the logged-out branch.
            swipeLayout.post(new Runnable() {
                @Override public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });

            CustomerObject customerObject = new CustomerObject(mContext);
            // Requests this customer's order items with four fixed string arguments; the spinner
            // shown above is turned off again in displayDepartures, onStop or onPause.
            apiu.orderItemsGet(customerObject.getCustomerId(), "1", "0", "0", "1");

            //hide 'not logged in' message
            vJourneysNotLoggedIn.setVisibility(View.GONE);
            vSignIn.setVisibility(View.GONE);
        }
        else {

            Slog.i("Go Buses", "not logged in");

            vJourneysNotLoggedIn.setVisibility(View.VISIBLE);
            vSignIn.setVisibility(View.VISIBLE);

            // Called directly because no request was started in this branch; it stops the spinner
            // a swipe gesture shows.
            swipeLayout.setRefreshing(false);
        }

    }

    /**
     * Populate information for all departures
     */
    public void displayDepartures (ContentValues[] contentValuesArray, View view, int resultCode) {

        Slog.i("Go Buses", "displayDepartures()");

        // Stops the spinner before anything else, so it also stops when the rebuild below fails.
        swipeLayout.setRefreshing(false);

        // A resultCode of -1 only adds a toast; the list is still rebuilt from the provider, so
        // rows stored earlier stay visible after a failed request.
        if (resultCode == -1) {
            Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
        }

        try {
            // Reads every row of OrderItemsTable with no selection and the provider's default
            // order, which sets both the display order and which past journeys count toward the
            // limit.
            Cursor cursor = mContext.getContentResolver().query(OrderItemsTable.CONTENT_URI, null, null, null, null);

            JourneyListAdapter journeyListAdapter = new JourneyListAdapter(getActivity(), 0);

            // One reference time, in milliseconds, used for every past/future test below and
            // handed to each Journey.
            long nycTimeNow = appu.setNycDateTime();
            Calendar nycNow = GregorianCalendar.getInstance();
            nycNow.setTimeInMillis(nycTimeNow);

            List<Journey> journeys = new ArrayList<Journey>();

            Journey journey;

            if (cursor.moveToFirst()) {

                int pastCount = 0;

                do {
                    boolean addFlag = true;
                    // A missing column makes getColumnIndexOrThrow throw; the outer catch then
                    // prints it and the previous adapter stays in place.
                    String departName = cursor.getString(cursor.getColumnIndexOrThrow("departStationName"))
                            , arriveName = cursor.getString(cursor.getColumnIndexOrThrow("arriveStationName"))
                            , id = cursor.getString(cursor.getColumnIndexOrThrow("arriveStationId"))
                            , arriveDateTimeIso8601 = cursor.getString(cursor.getColumnIndexOrThrow("scheduledDateTime"));

                    int scheduleId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));

                    //turn schedule time into a Calendar object
                    Calendar schedule = null;

                    try {
                        // Appending Z reads the stored time as UTC; the shift below turns it into
                        // the moment that wall-clock time has in the default zone.
                        schedule = ISO8601.toCalendar(arriveDateTimeIso8601 + "Z");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    //shift by the default time zone offset at that moment, DST included; a time
                    //that can't be read is neither shifted nor shown as one to come
                    int timeShift = schedule == null ? 0 : 0 - TimeZone.getDefault().getOffset(schedule.getTimeInMillis());

                    // Example: a default zone at UTC-5 gives an offset of -18,000,000 ms, so
                    // timeShift is +18,000,000; a stored 10:00 is read as 10:00Z and moved to
                    // 15:00Z, which is 10:00 local.
                    if (schedule != null) schedule.add(Calendar.MILLISECOND, timeShift);

                    String destination = departName + " " + mContext.getResources().getString(R.string.to) + " " + arriveName;

                    //display at most ten departed journeys
                    if (schedule == null || schedule.before(nycNow)) {

                        // pastCount is tested before it is incremented, so past rows numbered 0 to
                        // 9 get through; with 12 past rows the first 10 in cursor order are shown
                        // and the last 2 dropped, while future rows are never dropped.
                        if (pastCount > 9) {
                            addFlag = false;
                        }

                        pastCount++;
                    }

                    if (addFlag == true) {
                        // Journey receives the unshifted ISO string, the shared reference time and
                        // this fragment.
                        journey = new Journey(mContext, destination, id, arriveDateTimeIso8601, scheduleId, nycTimeNow, this);
                        journeys.add(journey);
                    }

                } while (cursor.moveToNext());

            }
            cursor.close();

            journeyListAdapter.setItems(journeys);
            // A new adapter replaces the old one on each call, so the list shows exactly the rows
            // kept in this pass.
            mRecyclerView.setAdapter(journeyListAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void displayDepartures3 (ContentValues[] contentValuesArray, View view, int resultCode) {

        Slog.i("Go Buses", "displayDepartures()");

        swipeLayout.setRefreshing(false);

        if (resultCode == -1) {
            Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
        }

        try {
            Cursor cursor = mContext.getContentResolver().query(OrderItemsTable.CONTENT_URI, null, null, null, null);

            long nycTimeNow = appu.setNycDateTime();
            Calendar nycNow = GregorianCalendar.getInstance();
            nycNow.setTimeInMillis(nycTimeNow);

            if (cursor.moveToFirst()) {

                int pastCount = 0;

                do {
                    String departName = cursor.getString(cursor.getColumnIndexOrThrow("departStationName"))
                            , arriveName = cursor.getString(cursor.getColumnIndexOrThrow("arriveStationName"))
                            , id = cursor.getString(cursor.getColumnIndexOrThrow("arriveStationId"))
                            , arriveDateTimeIso8601 = cursor.getString(cursor.getColumnIndexOrThrow("scheduledDateTime"));

                    int scheduleId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));

                    //turn schedule time into a Calendar object
                    Calendar schedule = null;

                    try {
                        schedule = ISO8601.toCalendar(arriveDateTimeIso8601 + "Z");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    //shift by the default time zone offset at that moment, DST included; a time
                    //that can't be read is neither shifted nor shown as one to come
                    int timeShift = schedule == null ? 0 : 0 - TimeZone.getDefault().getOffset(schedule.getTimeInMillis());

                    if (schedule != null) schedule.add(Calendar.MILLISECOND, timeShift);

                    String destination = departName + " " + mContext.getResources().getString(R.string.to) + " " + arriveName;

                    //count departed journeys
                    if ((schedule == null || schedule.before(nycNow)) && pastCount < 100) {

                        pastCount++;
                    }

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On click listeners for this fragment
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {


        //sign in button clicked
        if ("sign_in".equals(view.getTag())){

            ((MainActivity) mContext).showLoginFragment(false, true);

        } else {

            Slog.d("journey click");
            // Any clicked view other than the sign-in button must carry an Integer tag; a missing
            // or non-Integer tag throws here.
            iJourneyClickListener.onJourneyClick(view, (Integer) view.getTag());
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the ApiUtils request started in refreshResults; onResume issues a new one.
        apiu.cancel();
        swipeLayout.setRefreshing(false);

        Slog.d("onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The null check covers a destroy without a prior onCreateView, where apiu was never
            // set; an exception from cancel is logged to Crashlytics instead of thrown.
            if (apiu != null) {
                apiu.cancel();
            }
            Slog.d("onDestroy()");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // swipeLayout is only set in onCreateView, hence the null check.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
