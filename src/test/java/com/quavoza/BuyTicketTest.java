/*
 * End-to-end purchase tests that move through MainActivity's fragments with the App helpers. Each
 * test gets a freshly started server, so bookings, codes and reward points always start from the
 * seed. The private steps chain screen waits: openSearch waits for the local tables, results and
 * nextDay wait for adapter changes, choose and touch send real touch events to list rows, and
 * logIn and pay each end on the next screen. Assertions check the amounts the app shows, derived
 * from the server's fares.
 */
package com.quavoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.quavoza.providers.LocationsTable;
import com.quavoza.providers.RoutesTable;
import com.quavoza.utils.GsonSuperClass;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a ticket as a user does it, against the stand-in server: the search form, the results
 * (departures as groups, their price options as children), the login, the booking summary and the
 * payment. Departures are chosen on the next day, so that none of them has left.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {

    @Rule
    public final ApiServer server = new ApiServer();

    @Test
    public void searchChooseBothLegsLogInPayAndSeeTheJourneys() {
        MainActivity main = openSearch();
        flip(main, R.id.switch_return);                          // New York to Boston and back
        App.tap(main, R.id.search);

        // nextDay first waits for today's results and then moves one day on, so every departure
        // listed is still in the future.
        ExpandableListView outbound = nextDay(main);
        ExpandableListAdapter departures = outbound.getExpandableListAdapter();
        assertEquals(5, departures.getGroupCount());
        View first = departures.getGroupView(0, false, null, outbound);
        assertEquals("6:00 AM", text(first, R.id.departs));
        assertEquals("$24.00", text(first, R.id.price));
        // Child 1 of group 0 is the Saver option; its single text row holds the name and the price
        // separated by two spaces.
        assertEquals("Saver  $24.00", text(departures.getChildView(0, 1, true, null, outbound), android.R.id.text1));
        choose(outbound, 1, 1);                                  // 9:30 AM, Saver, $24

        ExpandableListView inbound = results(main);              // the way back follows
        assertEquals(2, ((GsonSuperClass) inbound.getExpandableListAdapter().getGroup(0)).originId);
        choose(inbound, 1, 0);                                   // 10:30 AM from Boston, Flexible, $32
        logIn(main);

        FragmentBuyBookingSummary summary = App.awaitScreen(main, FragmentBuyBookingSummary.class);
        // The address is filled in after the account data arrives; waiting for it ensures the
        // summary's figures are complete before they are read.
        App.await(() -> !App.text(main, R.id.address_line_1).isEmpty());
        assertEquals("Ann", App.text(main, R.id.first_name_edittext));
        assertEquals("Boston to New York", App.text(main, R.id.bus_route_inbound));
        // $24 Saver outbound plus $32 Flexible return gives $56; adding the $4.50 fee below gives
        // $56 + $4.50 = $60.50.
        assertEquals("$56.00", App.text(main, R.id.sub_total));
        assertEquals("$4.50", App.text(main, R.id.booking_fee));     // one order fee, a service charge a leg
        assertEquals("$60.50", App.text(main, R.id.booking_total));

        App.type(main, R.id.promo_code, "NOSUCHCODE");
        App.tap(main, R.id.apply_promo_code);
        // A rejected code is reported only through a toast; the test waits on the toast text
        // because it is shown when the reply arrives.
        App.await(() -> "Error\nInvalid code".equals(ShadowToast.getTextOfLatestToast()));
        App.type(main, R.id.promo_code, "WELCOME10");
        App.tap(main, R.id.apply_promo_code);
        // The discount is 10% of the $56 fares, not of the fees: $60.50 − $5.60 = $54.90.
        App.await(() -> "-$5.60".equals(App.text(main, R.id.discount_total)));
        assertEquals("$54.90", App.text(main, R.id.booking_total));

        // a card added from here shows on return, and the code applied to the order stays
        App.tap(main, R.id.add_payment_card);
        App.type(main, R.id.name_on_card, "Ann Lee");
        App.type(main, R.id.card_number, "5555 5555 5555 4444");
        App.type(main, R.id.expiry_month, "12");
        App.type(main, R.id.expiry_year, "49");
        App.type(main, R.id.security_code, "123");
        App.tap(main, R.id.submit);
        App.awaitScreen(main, FragmentBuyBookingSummary.class);
        // Uses the fragment instance returned before the card form opened, so this relies on back
        // navigation restoring that same summary rather than creating a new one.
        Spinner cards = (Spinner) summary.getView().findViewById(R.id.spin_payment_cards);
        App.await(() -> cards.getCount() == 2);
        // The same total after returning shows the code stayed applied to the order across the
        // card form.
        assertEquals("$54.90", App.text(main, R.id.booking_total));

        pay(main);
        // The booking reference comes from the server's reply and is shown on the confirmation
        // screen.
        assertEquals("GB3001", App.text(main, R.id.booking_ref));
        App.tap(main, R.id.done);
        assertTrue(App.screen(main) instanceof FragmentHome);
        App.tap(main, R.id.journey);
        RecyclerView journeys = (RecyclerView) App.screen(main).getView().findViewById(R.id.content_recycler_view);
        // The adapter is null until the journeys fetch returns, so it is checked before the item
        // count.
        App.await(() -> journeys.getAdapter() != null && journeys.getAdapter().getItemCount() == 2);
    }

    @Test
    public void payWithRewardPointsAfterReadingTheTerms() {
        MainActivity main = openSearch();
        App.tap(main, R.id.search);                              // New York to Boston
        choose(nextDay(main), 1, 1);                             // Saver, $24 + $3.50 fees
        logIn(main);
        App.awaitScreen(main, FragmentBuyBookingSummary.class);
        App.await(() -> !App.text(main, R.id.address_line_1).isEmpty());
        // 2750 points is the $27.50 total in cents ($24 fare + $3.50 fees), which is below the
        // 6000 points the account holds.
        App.tap(main, R.id.use_all_reward_points);               // 6000 points, capped at the fare's
        assertEquals("2750 points", App.text(main, R.id.reward_points_used));
        // Switching back to card payment restores the full $27.50, so the points take effect only
        // after apply_reward_points.
        App.tap(main, R.id.pay_by_card);
        assertEquals("$27.50", App.text(main, R.id.booking_total));
        App.tap(main, R.id.apply_reward_points);
        App.await(() -> "2750 points".equals(App.text(main, R.id.reward_points_used)));
        assertEquals("$0.00", App.text(main, R.id.booking_total));

        // The terms open in a web view on top of the summary; after going back, the applied points
        // must still leave $0.00 to pay.
        App.tap(main, R.id.ts_and_cs);
        assertTrue(App.screen(main) instanceof FragmentWebView);
        main.onBackPressed();
        App.awaitScreen(main, FragmentBuyBookingSummary.class);
        assertEquals("$0.00", App.text(main, R.id.booking_total));
        // With nothing left to pay, the submit button reads Confirm booking.
        assertEquals("Confirm booking", App.text(main, R.id.submit));

        // offline the booking can't be made and says why; back online it goes through
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        // The live network info is kept so it can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network makes the app report that no network is available when the booking
        // is submitted.
        network.setActiveNetworkInfo(null);
        flip(main, R.id.switch_agree_non_refundable);
        flip(main, R.id.switch_agree_ts_cs);
        App.tap(main, R.id.submit);
        App.await(() -> "Error\nNetwork not available".equals(ShadowToast.getTextOfLatestToast()));
        network.setActiveNetworkInfo(online);
        // The agreement switches flipped before the failed submit are still on; flipping them
        // again would turn them off.
        App.tap(main, R.id.submit);
        App.awaitScreen(main, FragmentBookingConfirmation.class);
    }

    @Test
    public void searchChecksShowTheirMessages() {
        MainActivity main = App.start();
        // Only the routes are awaited before the locations are deleted, so the form opens with no
        // stations to pick.
        App.await(() -> count(main, RoutesTable.CONTENT_URI) > 0);
        main.getContentResolver().delete(LocationsTable.CONTENT_URI, null, null);
        App.tap(main, R.id.buy);
        App.tap(main, R.id.search);
        assertEquals("Please select stations.", ShadowToast.getTextOfLatestToast());
        // Leaving the form lets it be opened afresh below, and reopening it fetches the locations
        // again.
        main.onBackPressed();

        App.await(() -> count(main, LocationsTable.CONTENT_URI) > 0);   // the form fetched them
        App.tap(main, R.id.buy);
        // Position 0 of both spinners is New York, so the origin and destination are the same
        // station.
        select(main, R.id.spin_to, 0);
        App.tap(main, R.id.search);
        assertEquals("Tickets are not for sale for journeys between New York and New York.",
                ShadowToast.getTextOfLatestToast());
        // Positions 1 and 3 are Boston and Washington DC, a pair for which no tickets are sold.
        select(main, R.id.spin_from, 1);
        select(main, R.id.spin_to, 3);
        App.tap(main, R.id.search);
        assertEquals("Tickets are not for sale for journeys between Boston and Washington DC.",
                ShadowToast.getTextOfLatestToast());

        select(main, R.id.spin_from, 0);
        // Position 0 of the travelers spinner gives no travelers, which produces the second line
        // of the toast.
        select(main, R.id.spin_travelers, 0);
        flip(main, R.id.switch_return);
        App.tap(main, R.id.date_return_textview);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The return date is set to yesterday through the date picker's own dialog and its OK
        // button, as a user would set it.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.tap(main, R.id.search);
        // Both problems are reported in one toast, joined by a newline, and the search form stays
        // open.
        assertEquals("The return date can't be before the departure date.\nPlease choose at least one traveler.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(App.screen(main) instanceof FragmentSearch);
    }

    @Test
    public void aDepartureWithTooFewSeatsCantBeChosen() {
        MainActivity main = openSearch();
        select(main, R.id.spin_from, 2);                         // Philadelphia to Washington DC: 4 seats
        select(main, R.id.spin_to, 3);
        select(main, R.id.spin_travelers, 5);
        App.tap(main, R.id.search);
        // Today's date is read before nextDay moves on, so the prev button can be checked to bring
        // it back.
        String today = App.text(main, R.id.date);
        ExpandableListView list = nextDay(main);
        assertFalse(list.getExpandableListAdapter().getGroupView(0, false, null, list).isEnabled());
        // Tapping the disabled group still expands it, but the option's tap then does nothing.
        choose(list, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertTrue(App.screen(main) instanceof FragmentResults);  // the option's tap went nowhere

        App.tap(main, R.id.prev);
        assertEquals(today, App.text(main, R.id.date));
    }

    // ---- steps ------------------------------------------------------------------------------

    private static MainActivity openSearch() {
        // Waits until the home screen's fetches have filled the location and route tables that the
        // search form reads.
        MainActivity main = App.start();
        App.await(() -> count(main, LocationsTable.CONTENT_URI) > 0 && count(main, RoutesTable.CONTENT_URI) > 0);
        App.tap(main, R.id.buy);
        return main;
    }

    /** The results screen now showing, once its departures have arrived. */
    private static ExpandableListView results(MainActivity main) {
        FragmentResults screen = App.awaitScreen(main, FragmentResults.class);
        ExpandableListView list = (ExpandableListView) screen.getView().findViewById(R.id.results_lin);
        // Assumes the list already has an adapter once the screen shows; a group count of zero
        // means the fetch hasn't returned yet.
        App.await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    /** Shows the next day's departures. */
    private static ExpandableListView nextDay(MainActivity main) {
        ExpandableListView list = results(main);
        ExpandableListAdapter before = list.getExpandableListAdapter();
        App.tap(main, R.id.next);
        // The app sets a new adapter when the next day's results arrive, so a change of adapter
        // identity marks the switch; the list view itself stays the same object.
        App.await(() -> list.getExpandableListAdapter() != before);
        return list;
    }

    /** Taps a departure, then one of its price options. */
    private static void choose(ExpandableListView list, int departure, int option) {
        // The group is touched first to expand it; only after that does the child have a flat
        // position and a row on screen.
        touch(list, ExpandableListView.getPackedPositionForGroup(departure));
        touch(list, ExpandableListView.getPackedPositionForChild(departure, option));
    }

    /** A finger's tap on a row of the list. */
    private static void touch(ExpandableListView list, long packedPosition) {
        int flat = list.getFlatListPosition(packedPosition);
        // Scrolling the row to the top makes it one of the attached children; getChildAt counts
        // from the first visible position, not from the start of the list.
        list.setSelection(flat);                                 // scrolled to the top
        App.idle();
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        // Touches the middle of the row, with the vertical centre measured in the list's
        // coordinates from the row's top.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP 20 ms apart make a short tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the paused looper's clock by one second, so any delayed tasks posted by the
        // touch handling also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void logIn(MainActivity main) {
        // The login screen appears once an option has been chosen; the test waits for it before
        // typing into its fields.
        App.awaitScreen(main, FragmentAccountLogin.class);
        App.type(main, R.id.email_address, "ann.lee@example.com");
        App.type(main, R.id.password, "ticket123");
        App.tap(main, R.id.sign_in);
    }

    /** Agrees to the terms (and to a ticket that can't be refunded), then submits. */
    private static void pay(MainActivity main) {
        // Each call toggles the switch, so pay expects both switches to be off when it starts.
        flip(main, R.id.switch_agree_non_refundable);
        flip(main, R.id.switch_agree_ts_cs);
        App.tap(main, R.id.submit);
        App.awaitScreen(main, FragmentBookingConfirmation.class);
    }

    // ---- views ------------------------------------------------------------------------------

    private static void select(MainActivity main, int spinner, int position) {
        ((Spinner) App.screen(main).getView().findViewById(spinner)).setSelection(position);
        // idle() runs any work that the selection change posted, before the next step reads the
        // form.
        App.idle();
    }

    private static void flip(MainActivity main, int id) {
        ((Switch) App.screen(main).getView().findViewById(id)).toggle();
        App.idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int count(MainActivity main, android.net.Uri table) {
        // The cursor is closed right after counting, so repeated polling through this method keeps
        // no cursor open.
        Cursor c = main.getContentResolver().query(table, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
