/*
 * Drives the journeys list and single-journey screens of MainActivity under Robolectric, with the
 * ApiServer rule answering the app's network calls. Each test starts the app, waits for the
 * locations table to fill, and then takes one of two paths. It either signs in through the login
 * screen and buys a ticket with the same ApiUtils calls the buy screens make, or it writes
 * order-item rows straight into the content provider with store. Every helper shares the main
 * field and looks views up only in the screen now shown, so each lookup relies on the last
 * navigation having finished.
 */
package com.quavoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.quavoza.objects.CustomerObject;
import com.quavoza.objects.SearchObject;
import com.quavoza.providers.LocationsTable;
import com.quavoza.providers.OrderItemsTable;
import com.quavoza.providers.PaymentCardsTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.GsonSuperClass;
import com.quavoza.utils.PriceOptionGson;
import com.quavoza.utils.ResponseObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

/**
 * My journeys and a journey's screen, run from MainActivity against the stand-in server. The seed
 * gives raj.patel@example.com one journey two days ago; the tests buy him one for tomorrow, 6:00
 * New York to Boston, through the app's own API calls.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneysTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test method, and the rule
     * wraps that method.
     */
    @Rule
    public final ApiServer server = new ApiServer();

    /**
     * Second-precision pattern with no zone or offset, so a stored time such as 06:00:00 carries
     * no zone; which zone it means is decided by the column it is written to.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private MainActivity main;

    @Before
    public void setUp() {
        // Waiting until the locations table holds at least one row keeps every test from starting
        // against an empty table.
        main = App.start();
        App.await(() -> count(LocationsTable.CONTENT_URI) > 0);
    }

    @Test
    public void signedOutItOffersSignInAndComesBackToTheList() {
        App.tap(main, R.id.journey);
        FragmentViewJourneys journeys = App.awaitScreen(main, FragmentViewJourneys.class);
        // Before sign-in, the list screen shows the signed-out panel and its sign-in button
        // instead of rows.
        assertEquals(View.VISIBLE, view(R.id.journeys_not_logged_in).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.sign_in).getVisibility());

        // After login the app must land back on the very fragment instance kept above, not on a
        // new one.
        signIn();
        assertEquals(journeys, App.screen(main));
        assertEquals(View.GONE, view(R.id.journeys_not_logged_in).getVisibility());
        assertEquals("New York to Philadelphia", text(row(0), R.id.route));
        // Back from the list must reach home, so the login screen is not left on the back stack.
        main.onBackPressed();
        assertTrue(App.screen(main) instanceof FragmentHome);
    }

    @Test
    public void listsUpcomingAndPastJourneysAndRefreshesOnPull() {
        App.tap(main, R.id.journey);
        signIn();
        // Right after sign-in, only the seeded past journey is listed.
        assertEquals(1, list().getAdapter().getItemCount());
        book();
        // ShadowCloseGuard collects an error for each closeable left unclosed. Taking the count
        // before the refresh lets the later assertion blame only what the refresh opened.
        int open = ShadowCloseGuard.getErrors().size();
        pull();
        App.await(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("cursors left open", open, ShadowCloseGuard.getErrors().size());

        assertEquals("New York to Boston", text(row(0), R.id.route));
        // The row date is the departure in the pattern weekday, month, day, year, 'at', then
        // 12-hour time, built the same way from tomorrowAtSix.
        assertEquals(DateTimeFormatter.ofPattern("EEE MMM d, yyyy 'at' h:mm a").format(tomorrowAtSix()), text(row(0), R.id.date));
        assertEquals("New York to Philadelphia", text(row(1), R.id.route));
        assertEquals(2, list().getAdapter().getItemViewType(0)); // green: to come
        assertEquals(1, list().getAdapter().getItemViewType(1)); // grey: gone

        // the past journey can no longer be cancelled; its traveler comes from the server's order
        row(1).performClick();
        App.awaitScreen(main, FragmentViewJourney.class);
        assertEquals(View.GONE, view(R.id.cancel_ticket).getVisibility());
        // The name is awaited rather than asserted at once, because it fills in after the screen
        // appears.
        App.await(() -> "Raj Patel".equals(text(null, R.id.traveler_name)));
    }

    @Test
    public void journeyShowsItsTicketAndCancelsBeforeItsDeadline() {
        openBookedJourney();
        assertEquals("New York, W 34th St & 8th Ave, New York, NY 10001", text(null, R.id.from));
        assertEquals("Boston, 700 Atlantic Ave, Boston, MA 02111", text(null, R.id.to));
        assertEquals(DateTimeFormatter.ofPattern("EEE MMM d, yyyy").format(tomorrowAtSix()), text(null, R.id.departs));
        assertEquals("6:00 AM", text(null, R.id.time));
        assertEquals("Flexible", text(null, R.id.ticket_type));
        // The total is the first price option of the first departure, bought for one traveler by
        // book.
        assertEquals("$32.00", text(null, R.id.total_fare));
        assertEquals("Raj Patel", text(null, R.id.traveler_name));

        App.tap(main, R.id.cancel_ticket);
        // Confirms the dialog's positive button; the canceled banner shows only once the cancel
        // call has returned, hence the wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.await(() -> view(R.id.ticket_canceled).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.cancel_ticket).getVisibility());

        // the server has it cancelled: the list from it holds only the past journey
        main.onBackPressed();
        App.awaitScreen(main, FragmentViewJourneys.class);
        // Waiting for the count to fall back to one shows that the list re-read the orders after
        // the cancellation.
        App.await(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("New York to Philadelphia", text(row(0), R.id.route));
    }

    @Test
    public void addToCalendarInsertsTheJourney() {
        openBookedJourney();
        App.tap(main, R.id.add_to_calendar);
        // getNextStartedActivity pops the intent the calendar button fired, so no calendar app
        // needs to exist.
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Coachline Journey: New York to Boston", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("W 34th St & 8th Ave, New York, NY 10001", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // the app puts New York's wall-clock time in the phone's zone, as everywhere else
        long begin = tomorrowAtSix().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(begin, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The end is begin plus three hours: 3 * 3,600,000 ms = 10,800,000 ms.
        assertEquals(begin + 3 * 3600000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void viewMapOpensTheMapOnItsStation() {
        openBookedJourney();
        App.tap(main, R.id.view_map);
        App.awaitScreen(main, FragmentMap.class);
        GoogleMap map = ((MapView) view(R.id.mapview)).getMap();
        // Only the departure station gets a marker.
        assertEquals(1, map.getMarkers().size());
        Marker station = map.getMarkers().get(0);
        assertEquals("New York", station.getTitle());
        List<CameraUpdate> camera = map.getCameraMoves();
        // Only the last camera move is checked, and it must target latitude 40.7520 within 1e-9,
        // so an earlier move to that spot is not enough.
        assertEquals(40.7520, camera.get(camera.size() - 1).getTarget().latitude, 1e-9);
        // An info window view must be produced before its click can open the station screen.
        assertTrue(map.showInfoWindow(station) != null);
        map.performInfoWindowClick(station);
        App.awaitScreen(main, FragmentBusStation.class);
    }

    /** The cancel button shows until the deadline the server gives (in UTC), and not after it, wherever the phone is. */
    @Test
    public void cancelDeadline() {
        // Item 1 departs in three hours with its deadline 30 minutes ahead. Item 2 departs in one
        // hour with its deadline 30 minutes past, so only the deadline should hide its button.
        LocalDateTime nyNow = LocalDateTime.now(ZoneId.of("US/Eastern"));
        LocalDateTime utcNow = LocalDateTime.now(ZoneOffset.UTC);
        store(1, nyNow.plusHours(3), utcNow.plusMinutes(30), 0);
        store(2, nyNow.plusHours(1), utcNow.minusMinutes(30), 0);
        // setDefault is global to the JVM, so the old zone is saved here and put back in the
        // finally block for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        try {
            // New York is four or five hours behind UTC. If item 2's deadline, 30 minutes past in
            // UTC, were read as New York time, it would lie hours ahead and its button would stay.
            // The UTC run alone would miss that.
            for (String phoneZone : new String[] {"UTC", "America/New_York"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(phoneZone));
                assertEquals(phoneZone, View.VISIBLE, cancelButtonOf(1));
                assertEquals(phoneZone, View.GONE, cancelButtonOf(2));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Journeys gone are grey and at most ten of them show; those to come are green and all show. */
    @Test
    public void pastAndUpcomingSplit() {
        LocalDateTime nyNow = LocalDateTime.now(ZoneId.of("US/Eastern"));
        for (int i = 1; i <= 12; i++) {
            // Items 1 to 12 departed 5, 10, … 60 minutes ago with totalDeparted 1. Items 13 and 14
            // are ahead. Of these 14 rows, the list must show 10 past plus 2 upcoming = 12.
            store(i, nyNow.minusMinutes(5 * i), nyNow, 1);
        }
        store(13, nyNow.plusMinutes(5), nyNow, 0);
        store(14, nyNow.plusDays(30), nyNow, 0);
        App.tap(main, R.id.journey);
        // The adapter is checked for null first, since the list has none until the first load is
        // done.
        App.await(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 12);
        int grey = 0;
        for (int i = 0; i < 12; i++) {
            grey += list().getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        assertEquals(10, grey);
    }

    /** A journey whose time can't be read still gets a row, grey, showing the time as stored. */
    @Test
    public void unreadableTimeStillShowsItsRow() {
        App.tap(main, R.id.journey);
        signIn();
        ContentValues time = new ContentValues();
        time.put("scheduledDateTime", "2030-01-01");
        // A null selection updates every stored order item, which is only the seeded one after
        // sign-in. It gets a date with no time part, which the ISO pattern cannot read.
        main.getContentResolver().update(OrderItemsTable.CONTENT_URI, time, null, null);
        ((FragmentViewJourneys) App.screen(main)).displayDepartures(null, null, 0);
        assertEquals("2030-01-01", text(row(0), R.id.date));
        assertEquals(1, list().getAdapter().getItemViewType(0));
    }

    private void signIn() {
        // Precondition: the current screen has a sign_in view, as the signed-out journeys panel
        // does.
        App.tap(main, R.id.sign_in);
        App.awaitScreen(main, FragmentAccountLogin.class);
        ((TextView) view(R.id.email_address)).setText("raj.patel@example.com");
        ((TextView) view(R.id.password)).setText("busfare99");
        // The login screen has its own button under the same id; since view searches only the
        // current screen, this tap hits the login one.
        App.tap(main, R.id.sign_in);
        App.awaitScreen(main, FragmentViewJourneys.class);
        // Returns only once rows are listed, so callers can read row 0 at once.
        App.await(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
    }

    /** Signs in from My journeys, buys tomorrow's first flexible ticket New York to Boston and opens it. */
    private void openBookedJourney() {
        App.tap(main, R.id.journey);
        signIn();
        book();
        pull();
        // Two rows: the bought journey first, as it is upcoming, then the seeded past one.
        App.await(() -> list().getAdapter().getItemCount() == 2);
        row(0).performClick();
        App.awaitScreen(main, FragmentViewJourney.class);
    }

    /**
     * Pulls the list down until it refreshes. SwipeRefreshLayout calls its listener, the screen, once
     * its spinner has animated into place, which takes drawn frames that Robolectric doesn't make.
     */
    private void pull() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(R.id.swipe_container);
        // Sends ACTION_DOWN at y=10, ACTION_MOVE every 50 px up to y=560, then ACTION_UP at y=610.
        // That is thirteen events over a 600 px drag, far enough for the layout to start
        // refreshing.
        for (int y = 10, action = MotionEvent.ACTION_DOWN; y <= 610; y += 50, action = MotionEvent.ACTION_MOVE) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, y > 600 ? MotionEvent.ACTION_UP : action, 100, y, 0));
        }
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) App.screen(main)).onRefresh();
    }

    /** Buys, through the app's own API calls as the buy screens make them, tomorrow's first ticket. */
    private void book() {
        // Departures and Booking are the targets ApiUtils reports to; the fields they set are what
        // the awaits below poll.
        Departures results = new Departures();
        ApiUtils apiu = new ApiUtils(main);
        apiu.setFragmentResults(results);
        // Tomorrow is taken in New York's calendar, so the searched date matches tomorrowAtSix
        // even when the JVM zone has already passed midnight.
        apiu.departuresGet(1, 2, LocalDate.now(ZoneId.of("US/Eastern")).plusDays(1).toString(), 1, "", true);
        App.await(() -> results.departures != null);
        // Takes the first departure and its first price option; the tests expect this to be the
        // 6:00 flexible fare.
        GsonSuperClass departure = results.departures.get(0);
        PriceOptionGson option = departure.priceOptions[0];
        SearchObject search = new SearchObject(main, true);
        search.setTravelers(1);
        search.setPoPriceOutbound(option.price);
        int customerId = new CustomerObject(main).getCustomerId();
        Booking summary = new Booking();
        // A new ApiUtils is registered with the Booking target, and this instance makes both
        // orderAdd and orderProcess.
        apiu = new ApiUtils(main);
        apiu.setFragmentBuyBookingSummary(summary);
        apiu.orderAdd(String.valueOf(departure.id), "1", "2", 1, customerId, "Raj", "Patel", 0, 0, "android", "authorize", option.type);
        // Waits for authorize to report step 2; the order id must be set before orderProcess uses
        // it.
        App.await(() -> summary.step == 2);
        String card;
        // Precondition: the signed-in account has a stored card; the first row's id is the card
        // charged.
        try (Cursor c = main.getContentResolver().query(PaymentCardsTable.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            card = c.getString(c.getColumnIndexOrThrow(PaymentCardsTable.ID));
        }
        apiu.orderProcess(customerId, summary.orderId, search.getBookingTotal(summary.orderId), card, "1");
        // Step 4 carries the processing response, and its result must be 0.
        App.await(() -> summary.step == 4);
        assertEquals(0, summary.processed.result);
    }

    /** An order item as the list from the server stores it: NY wall-clock departure, UTC deadline. */
    private void store(int id, LocalDateTime departs, LocalDateTime cancelableUntilUtc, int departed) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("orderId", id);
        row.put("itemQuantity", 1);
        row.put("itemTotal", 32.0f);
        row.put("dated", "2020-01-01T00:00:00");
        // The departure is written in the zone-less pattern, so the clock that produced it is the
        // one the app must assume.
        row.put("scheduledDateTime", ISO.format(departs));
        row.put("departStationId", 1);
        row.put("arriveStationId", 2);
        row.put("productTitleEn", "New York to Boston");
        row.put("departStationName", "New York");
        row.put("arriveStationName", "Boston");
        row.put("departStationNameFull", "New York");
        row.put("arriveStationNameFull", "Boston");
        row.put("orderItemStatus", 0);
        // The columns no test reads each get 1, so the row has a value in every one of them.
        for (String column : "productId itemQuantityWheelchair itemPriceNormal itemDiscountPercent itemPrice itemDiscountTotal itemCurrency scheduleItemId productCode maxQtySelectable orderStatus orderStatusDesc".split(" ")) {
            row.put(column, 1);
        }
        // 1 for the rows pastAndUpcomingSplit counts as gone, 0 for every other row.
        row.put("totalDeparted", departed);
        row.put("cancelableUntilUTC", ISO.format(cancelableUntilUtc));
        main.getContentResolver().insert(OrderItemsTable.CONTENT_URI, row);
    }

    private int cancelButtonOf(int orderItemId) {
        // Opens the journey by order item id with a null view, the same route the list's row click
        // takes into MainActivity.
        main.onJourneyClick(null, orderItemId);
        App.awaitScreen(main, FragmentViewJourney.class);
        int visibility = view(R.id.cancel_ticket).getVisibility();
        // Going back and then idling the looper makes the next call start from the list, not from
        // a half-finished transaction.
        main.onBackPressed();
        App.idle();
        return visibility;
    }

    private static LocalDateTime tomorrowAtSix() {
        // Tomorrow's New York date at 6:00 with no zone; each caller chooses the zone to read it
        // in.
        return LocalDate.now(ZoneId.of("US/Eastern")).plusDays(1).atTime(6, 0);
    }

    private int count(android.net.Uri uri) {
        // Try-with-resources closes the cursor after counting, so ShadowCloseGuard records nothing
        // for it.
        try (Cursor c = main.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private View view(int id) {
        // Searches only the fragment now shown, so an id used by several screens resolves to the
        // current one.
        return App.screen(main).getView().findViewById(id);
    }

    private String text(View parent, int id) {
        // A null parent means the current screen; otherwise the id is looked up inside the given
        // row.
        return ((TextView) (parent == null ? view(id) : parent.findViewById(id))).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.content_recycler_view);
    }

    private View row(int position) {
        // Idles first so the RecyclerView has laid out; findViewByPosition gives null for a row
        // that is not laid out.
        App.idle();
        return list().getLayoutManager().findViewByPosition(position);
    }

    /**
     * Keeps the search results instead of showing them; a non-null list is the signal book waits
     * on.
     */
    public static class Departures extends FragmentResults {
        List<GsonSuperClass> departures;

        @Override
        public void displayDepartures(List<GsonSuperClass> departures, ResponseObject ro) {
            this.departures = departures;
        }
    }

    /**
     * Records what the order calls report: the id from setOrderId, and the step and response from
     * each authorize call.
     */
    public static class Booking extends FragmentBuyBookingSummary {
        int orderId;
        int step;
        ResponseObject processed;

        @Override
        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        @Override
        public void authorize(int result, int step, float total, ResponseObject responseObject) {
            this.step = step;
            processed = responseObject;
        }
    }
}
