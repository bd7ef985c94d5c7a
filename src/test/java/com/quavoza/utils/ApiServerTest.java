package com.quavoza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.quavoza.ApiServer;
import com.quavoza.App;
import com.quavoza.FragmentAccountLogin;
import com.quavoza.FragmentBuyBookingSummary;
import com.quavoza.FragmentPaymentCard;
import com.quavoza.FragmentResults;
import com.quavoza.objects.CustomerObject;
import com.quavoza.objects.SearchObject;
import com.quavoza.providers.PaymentCardsTable;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's server jobs through its own ApiUtils and API calls, against the stand-in API server.
 * The screens that ApiUtils reports to are replaced by subclasses that record what they are told.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    @Rule
    public final ApiServer server = new ApiServer();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginWithRightAndWrongPassword() throws Exception {
        assertEquals(-2, logIn("ann.lee@example.com", "not-her-password").result);
        assertFalse(new AppUtils(activity).checkLogin());

        assertEquals(0, logIn("ann.lee@example.com", "ticket123").result);
        assertTrue(new AppUtils(activity).checkLogin());
        // written by Customer/GetCustomerGet, which a good login is followed by
        assertEquals("Ann", new CustomerObject(activity).getFirstName());
    }

    @Test
    public void orderFromAddToProcess() throws Exception {
        logIn("ann.lee@example.com", "ticket123");
        int customerId = new CustomerObject(activity).getCustomerId();
        String tomorrow = LocalDate.now(ZoneId.of("US/Eastern")).plusDays(1).toString();
        GsonSuperClass departure = departures(1, 2, tomorrow).get(0);
        PriceOptionGson option = departure.priceOptions[0];
        // what choosing this fare on the results screen stores
        SearchObject search = new SearchObject(activity, true);
        search.setTravelers(2);
        search.setPoPriceOutbound(option.price);

        Summary summary = new Summary();
        ApiUtils apiu = new ApiUtils(activity);
        apiu.setFragmentBuyBookingSummary(summary);
        apiu.orderAdd(String.valueOf(departure.id), "1", "2", 2, customerId, "Ann", "Lee", 0, 0, "android",
                "authorize", option.type);
        App.await(() -> summary.steps.contains(2)); // Orders/PostOrdersAdd, then Orders/PostOrdersGet
        assertTrue(summary.orderId > 0);
        apiu.orderProcess(customerId, summary.orderId, search.getBookingTotal(summary.orderId),
                String.valueOf(storedCardIds().get(0)), "1");
        App.await(() -> summary.steps.contains(4));

        assertEquals(0, summary.processed.result);
        assertEquals(departure.availableSeats - 2, departures(1, 2, tomorrow).get(0).availableSeats);
    }

    /** The delete goes through the Apache client alone, whose classes must agree with android-all's. */
    @Test
    public void paymentCardDelete() throws Exception {
        logIn("raj.patel@example.com", "busfare99");
        int customerId = new CustomerObject(activity).getCustomerId();
        int cardId = storedCardIds().get(0);

        assertEquals(0, deleteCard(customerId, cardId));
        assertEquals(-2, deleteCard(customerId, cardId));
        logIn("raj.patel@example.com", "busfare99");
        assertFalse(storedCardIds().contains(cardId));
    }

    private ResponseObject logIn(String email, String password) throws InterruptedException {
        // as the login screen does, the address is saved before the request
        activity.getSharedPreferences("MyPrefsFile", 0).edit().putString("emailAddress", email).commit();
        Login screen = new Login();
        ApiUtils apiu = new ApiUtils(activity, true);
        apiu.setFragmentAccountLogin(screen);
        apiu.customerLogin(email, password);
        App.await(() -> screen.response != null);
        return screen.response;
    }

    private List<GsonSuperClass> departures(int from, int to, String date) throws InterruptedException {
        Results screen = new Results();
        ApiUtils apiu = new ApiUtils(activity);
        apiu.setFragmentResults(screen);
        apiu.departuresGet(from, to, date, 2, "", true);
        App.await(() -> screen.answered);
        assertNotNull(screen.departures);
        return screen.departures;
    }

    private int deleteCard(int customerId, int cardId) throws InterruptedException {
        CardScreen screen = new CardScreen();
        ApiUtils apiu = new ApiUtils(activity);
        apiu.setFragmentPaymentCard(screen);
        apiu.paymentCardDelete(customerId, cardId);
        App.await(() -> screen.result != null);
        return screen.result;
    }

    private List<Integer> storedCardIds() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(PaymentCardsTable.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(c.getColumnIndexOrThrow(PaymentCardsTable.ID)));
            }
        }
        return ids;
    }


    public static class Login extends FragmentAccountLogin {
        ResponseObject response;

        @Override
        public void loginCallback(ResponseObject response) {
            this.response = response;
        }
    }

    public static class Results extends FragmentResults {
        boolean answered;
        List<GsonSuperClass> departures;

        @Override
        public void displayDepartures(List<GsonSuperClass> departures, ResponseObject ro) {
            this.departures = departures;
            answered = true;
        }
    }

    public static class Summary extends FragmentBuyBookingSummary {
        int orderId;
        final List<Integer> steps = new ArrayList<>();
        ResponseObject processed;

        @Override
        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        @Override
        public void authorize(int result, int step, float bookingTotalReceived, ResponseObject responseObject) {
            steps.add(step);
            if (step == 4) {
                processed = responseObject;
            }
        }
    }

    public static class CardScreen extends FragmentPaymentCard {
        Integer result;

        @Override
        public void cardDeleted(int result) {
            this.result = result;
        }
    }
}
