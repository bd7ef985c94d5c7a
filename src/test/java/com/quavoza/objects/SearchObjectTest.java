/*
 * Checks SearchObject's booking sums, the comma-joined legs an order sends and how departure and
 * return dates are corrected. Values set on one instance are asserted on a newly built one, so the
 * tests expect the settings to outlive the object. Float sums are compared with a delta of 0 and
 * must come out exact.
 */
package com.quavoza.objects;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The booking rules that SearchObject keeps: the totals, the legs sent with an order, the dates. */
@RunWith(RobolectricTestRunner.class)
public class SearchObjectTest {

    /**
     * 86,400,000 ms; the date test shifts now by whole days and compares raw milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final SearchObject search = new SearchObject(RuntimeEnvironment.getApplication(), true);

    @Test
    public void totalsOfARoundTripWithFeesDiscountAndPoints() {
        search.setRoundTrip(true);
        search.setTravelers(2);
        search.setPoPriceOutbound(12.5f);
        search.setPoPriceInbound(12.5f);
        search.setOrderFeeOutbound(2.5f);
        search.setOrderFeeInbound(3f);
        search.setServiceChargeOutbound(1f);
        search.setServiceChargeInbound(1.5f);
        search.setDiscount(5f);
        search.setRewardPointsEarnRateOutbound(1.5f);
        search.setRewardPointsSpendRateOutbound(100);
        search.setRewardPointsSpent(500);

        assertEquals(45f, search.getSubTotal(), 0);
        // 3, the inbound order fee, plus 2 travellers × (1 + 1.5) in service charges.
        assertEquals(8f, search.getBookingFeesTotal(0), 0);     // the larger order fee, a charge a traveller a leg
        assertEquals(53f, search.getSubTotalPlusFee(0), 0);
        // 53 − 5 = 48: the points come off the subtotal plus fees.
        assertEquals(48f, search.getBookingTotal(0), 0);        // 500 points are worth $5
        // Earned on the discounted 45; the undiscounted 50 would give 75.
        assertEquals(67, search.getRewardPointsEarnedTotal());  // 45 x 1.5, rounded down

        search.setBookingFeesTotal(4.5f);                       // an order's fees come from the server
        // 44.5 = 45 + 4.5 − 5, the fee set above standing in for the computed 8.
        assertEquals(44.5f, search.getBookingTotal(3001), 0);

        search.setRoundTrip(false);
        search.setPoPriceInbound(0);
        search.setTravelers(3);
        search.setPoPriceOutbound(19.99f);
        // 3 × 19.99 = 59.97, with the inbound price cleared.
        assertEquals(54.97f, search.getSubTotal(), 0);          // 59.97 less the discount, in cents
        // 2.5 outbound order fee + 3 travellers × 1; the inbound fee and charge set above no
        // longer count.
        assertEquals(5.5f, search.getBookingFeesTotal(0), 0);
    }

    @Test
    public void aRoundTripOrderNamesBothLegsInOrder() {
        search.setRoundTrip(true);
        search.setOriginId(1);
        search.setDestinationId(2);
        search.setDepartureIdOutbound(17);
        search.setDepartureIdInbound(23);
        search.setPoTypeOutbound("saver");
        search.setPoTypeInbound("flex");
        SearchObject order = new SearchObject(RuntimeEnvironment.getApplication(), true);
        // Outbound first.
        assertEquals("17,23", order.getDepartureIds());
        assertEquals("1,2", order.getStartStationIds());
        // The return leg runs from the destination back to the origin.
        assertEquals("2,1", order.getEndStationIds());
        assertEquals("saver,flex", order.getTicketTypes());
        SearchObject unloaded = new SearchObject(RuntimeEnvironment.getApplication());
        assertEquals("1,2", unloaded.getStartStationIds());
        assertEquals("2,1", unloaded.getEndStationIds());
        assertEquals("saver,flex", unloaded.getTicketTypes());

        search.setRoundTrip(false);
        search.setDepartureIdInbound(0);
        order = new SearchObject(RuntimeEnvironment.getApplication(), true);
        // One-way, each list names only the outbound leg.
        assertEquals("17", order.getDepartureIds());
        assertEquals("1", order.getStartStationIds());
        assertEquals("2", order.getEndStationIds());
        assertEquals("saver", order.getTicketTypes());
    }

    @Test
    public void aPastDepartureMovesToTodayAndAReturnNeverPrecedesIt() {
        SimpleDateFormat newYork = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        newYork.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
        long now = System.currentTimeMillis();

        search.setDateDepart(now - 3 * DAY);
        // A departure three days back becomes today's midnight in US Eastern time.
        assertEquals(newYork.format(new Date()).substring(0, 10) + " 00:00", newYork.format(new Date(search.getDateDepart())));
        search.setDateDepart(now + 3 * DAY);
        assertEquals(now + 3 * DAY, search.getDateDepart());

        search.setDateReturn(now + DAY);
        // A return before the departure is moved to the departure.
        assertEquals(now + 3 * DAY, search.getDateReturn());
        search.setDateReturn(now + 5 * DAY);
        assertEquals(now + 5 * DAY, search.getDateReturn());
        assertEquals(now + 5 * DAY, new SearchObject(RuntimeEnvironment.getApplication()).getDateReturn());
    }
}
