/*
 * Runs the account features end to end under Robolectric. Each test starts MainActivity, taps
 * through the real fragments with the App helpers, and waits on screens and texts that arrive
 * after server calls. The helpers at the bottom sign in and read card lists, spinners and fields
 * from the screen now showing. They also count rows in a content table and call the server
 * directly to change data without going through the app.
 */
package com.quavoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavoza.objects.CustomerObject;
import com.quavoza.providers.PaymentCardsTable;
import com.quavoza.utils.AppUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs as a user runs them: from MainActivity, tapping the real screens, against the
 * stand-in server (seed customer ann.lee@example.com / ticket123, card 4111 1111 1111 1111).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A JUnit rule, so the server runs around each test.
     */
    @Rule
    public final ApiServer server = new ApiServer();

    /**
     * Register flow: the form opens in register mode and rejects a half-filled submit. Its state
     * row follows the country choice, and it then creates the account and signs it in.
     */
    @Test
    public void registerChecksTheFormThenCreatesTheAccount() throws Exception {
        File serverLog = new File("target/api-server.log");
        // The log's length before the test marks where this test's server lines start, so only
        // those lines are searched later.
        long logStart = serverLog.length();
        MainActivity main = App.start();
        App.tap(main, R.id.account);
        App.awaitScreen(main, FragmentAccountLogin.class);
        App.tap(main, R.id.register);
        App.awaitScreen(main, FragmentAccountUpdateDetails.class);
        // Register mode shows the password row and starts on the United States, with its state row
        // showing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.password_row).getVisibility());
        assertEquals("United States", spinner(main, R.id.country_spinner).getSelectedItem().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.state_row).getVisibility());

        // Only a too-short password is filled in, so submit marks the empty first name and the
        // password.
        App.type(main, R.id.password_edittext, "abc");
        App.tap(main, R.id.submit);
        assertEquals(main.getString(R.string.first_name_error), field(main, R.id.first_name_edittext).getError().toString());
        assertEquals(main.getString(R.string.password_too_short_error), field(main, R.id.password_edittext).getError().toString());

        pick(main, R.id.country_spinner, "Canada");
        assertEquals(View.VISIBLE, main.findViewById(R.id.state_row).getVisibility());
        // Canada's states fill the spinner, with Alberta at position 1. The row stays for Mexico
        // and hides for France.
        assertEquals("Alberta", spinner(main, R.id.state_spinner).getItemAtPosition(1).toString());
        pick(main, R.id.country_spinner, "Mexico");
        assertEquals(View.VISIBLE, main.findViewById(R.id.state_row).getVisibility());
        pick(main, R.id.country_spinner, "France");
        assertEquals(View.GONE, main.findViewById(R.id.state_row).getVisibility());
        pick(main, R.id.country_spinner, "United States");
        pick(main, R.id.state_spinner, "California");
        // Title position 4 is the Dr that the account's name line later starts with.
        spinner(main, R.id.title_spinner).setSelection(4);
        App.type(main, R.id.first_name_edittext, "Zoe");
        App.type(main, R.id.last_name_edittext, "Ng");
        App.type(main, R.id.email_address_edittext, "zoe.ng@example.com");
        App.type(main, R.id.password_edittext, "secret77");
        App.type(main, R.id.address_edittext, "1 Sun Rd");
        App.type(main, R.id.city_edittext, "Fresno");
        App.type(main, R.id.zip_code_edittext, "93650");
        App.type(main, R.id.telephone_edittext, "5595550100");
        App.tap(main, R.id.submit);

        // the form closes on the login screen, where the new account signs in
        App.awaitScreen(main, FragmentAccountLogin.class);
        // the password went in the request's body, not in its address, which servers log
        byte[] log = Files.readAllBytes(serverLog.toPath());
        // Decodes only the bytes after logStart, as UTF-8.
        assertFalse(new String(log, (int) logStart, log.length - (int) logStart, "UTF-8").contains("secret77"));
        logIn(main, "zoe.ng@example.com", "secret77");
        App.awaitScreen(main, FragmentAccount.class);
        // The name line joins the title, first name and last name; the third address line is the
        // city and state code.
        App.await(() -> App.text(main, R.id.name).equals("Dr Zoe Ng"));
        assertEquals("Fresno, CA", App.text(main, R.id.address_line_3));
        // A new account has no cards, so the empty-cards label shows.
        assertEquals(View.VISIBLE, App.screen(main).getView().findViewById(R.id.no_payment_cards_added).getVisibility());
    }

    @Test
    public void loginRejectsAWrongPasswordThenOpensTheAccount() {
        MainActivity main = App.start();
        App.tap(main, R.id.account);
        App.awaitScreen(main, FragmentAccountLogin.class);
        App.type(main, R.id.email_address, "ann.lee@example.com");
        App.type(main, R.id.password, "ticket12");
        App.tap(main, R.id.sign_in);
        // The wrong password leaves the login screen up, with a toast ending in
        // login_not_recognised.
        App.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(main.getString(R.string.login_not_recognised)));
        assertTrue(App.screen(main) instanceof FragmentAccountLogin);

        App.type(main, R.id.password, "ticket123");
        App.tap(main, R.id.sign_in);
        App.awaitScreen(main, FragmentAccount.class);
        App.await(() -> App.text(main, R.id.name).equals("Miss Ann Lee"));
        // After a successful sign-in, the shared preferences hold no password key.
        assertFalse(main.getSharedPreferences("MyPrefsFile", 0).contains(CustomerObject.PASSWORD));  // no password kept on the device
        // Back from the account lands on home, so the login screen did not stay on the back stack
        // beneath it.
        main.onBackPressed();
        assertTrue(App.screen(main) instanceof FragmentHome);
        // the logins were POSTed by the app's own connection, none failing over to the old client
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().noneMatch(l -> l.throwable instanceof ProtocolException));
    }

    /**
     * Checks the seed account as shown: address lines, the Gold level and its go_gold icon, point
     * totals, one expiring entry, one masked card and a hidden empty-cards label. Then it checks a
     * server-side change shown by pull-to-refresh, and finally the points help page.
     */
    @Test
    public void accountHomeShowsTheAccountRefreshesAndExplainsPoints() throws Exception {
        MainActivity main = signedIn();
        View v = App.screen(main).getView();
        assertEquals("12 Beacon St", App.text(main, R.id.address_line_1));
        assertEquals("Apt 4", App.text(main, R.id.address_line_2));
        assertEquals("Boston, MA", App.text(main, R.id.address_line_3));
        assertEquals("02108", App.text(main, R.id.postcode));
        assertEquals(main.getString(R.string.your_loyalty_level) + " Gold", App.text(main, R.id.your_loyalty_level));
        ImageView level = (ImageView) v.findViewById(R.id.loyalty_level_img);
        assertEquals(R.drawable.go_gold, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertEquals("6000", App.text(main, R.id.reward_points_available));
        assertEquals("0", App.text(main, R.id.reward_points_pending));
        assertEquals("1200", App.text(main, R.id.reward_points_spent));
        LinearLayout expiring = (LinearLayout) v.findViewById(R.id.reward_points_expiring_soon_lin);
        assertEquals(1, expiring.getChildCount());
        assertTrue(((TextView) expiring.getChildAt(0).findViewById(R.id.reward_points_expiring_soon)).getText()
                .toString().startsWith("\u2022 300 " + main.getString(R.string.points_will_expire_on)));
        LinearLayout cards = (LinearLayout) v.findViewById(R.id.payment_cards_lin);
        assertEquals(1, cards.getChildCount());
        assertEquals("XXXXXXXXXXXX1111", ((TextView) cards.getChildAt(0).findViewById(R.id.card_number)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.no_payment_cards_added).getVisibility());

        // once the fetch made on opening is done, the address changes elsewhere; pulling down shows it
        FixedSwipeRefreshLayout swipe = (FixedSwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // Waiting for the opening fetch first means the change made next can reach the screen only
        // through the refresh below.
        App.await(() -> !swipe.isRefreshing());
        serverCall(main, "Customer/GetCustomerUpdate?customer_id=1&billingAddressLine3=Salem&billingAddressLine4=MA");
        // Close-guard errors are counted before the refresh, so an unclosed cursor in the refresh
        // would raise the count by the time the new address shows.
        int open = ShadowCloseGuard.getErrors().size();
        ((FragmentAccount) App.screen(main)).onRefresh();
        App.await(() -> App.text(main, R.id.address_line_3).equals("Salem, MA"));
        assertEquals("cursors left open", open, ShadowCloseGuard.getErrors().size());

        App.tap(main, R.id.loyalty_level_how_it_works);
        WebView page = (WebView) App.awaitScreen(main, FragmentWebView.class).getView().findViewById(R.id.web_page);
        // The help link opens the RewardPoints web page from the app's assets.
        assertEquals("file:///android_asset/travel-info/infoPage-RewardPoints_en.html", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Edit mode hides the password row and fills every field, spinners included, from the
     * signed-in account.
     */
    @Test
    public void editDetailsComesFilledAndSavesChanges() {
        MainActivity main = signedIn();
        App.tap(main, R.id.edit_address);
        App.awaitScreen(main, FragmentAccountUpdateDetails.class);
        assertEquals(View.GONE, main.findViewById(R.id.password_row).getVisibility());
        assertEquals("Miss", spinner(main, R.id.title_spinner).getSelectedItem().toString());
        assertEquals("Ann", field(main, R.id.first_name_edittext).getText().toString());
        assertEquals("ann.lee@example.com", field(main, R.id.email_address_edittext).getText().toString());
        assertEquals("Apt 4", field(main, R.id.address_line_2_edittext).getText().toString());
        assertEquals("Boston", field(main, R.id.city_edittext).getText().toString());
        assertEquals("6175550142", field(main, R.id.telephone_edittext).getText().toString());
        assertEquals("United States", spinner(main, R.id.country_spinner).getSelectedItem().toString());
        assertEquals("Massachusetts", spinner(main, R.id.state_spinner).getSelectedItem().toString());

        App.type(main, R.id.last_name_edittext, "Lee-Park");
        App.type(main, R.id.city_edittext, "Portland");
        // with no state chosen the form sends nothing: a request sent would be answered before this task runs
        pick(main, R.id.state_spinner, "Select a state");
        App.tap(main, R.id.submit);
        // The latch's countdown is queued on AsyncTask's serial executor, so it runs only after
        // every task queued before it. App.idle then runs their main-thread follow-ups, after
        // which the form must still be showing.
        CountDownLatch after = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(after::countDown);
        App.await(() -> after.getCount() == 0);
        App.idle();
        assertTrue(App.screen(main) instanceof FragmentAccountUpdateDetails);
        // With a state chosen, the same submit goes through.
        pick(main, R.id.state_spinner, "Maine");
        App.tap(main, R.id.submit);
        // the account screen, back on top, reads the changes from the server
        App.awaitScreen(main, FragmentAccount.class);
        App.await(() -> App.text(main, R.id.address_line_3).equals("Portland, ME"));
        // The name line shows the changed last name.
        assertEquals("Miss Ann Lee-Park", App.text(main, R.id.name));
    }

    /**
     * Logging out pops back to home and clears the sign-in, so the account entry asks for a login
     * again.
     */
    @Test
    public void logOutReturnsToTheSignedOutState() {
        MainActivity main = signedIn();
        App.tap(main, R.id.log_out);
        assertTrue(App.screen(main) instanceof FragmentHome);
        assertFalse(new AppUtils(main).checkLogin());
        App.tap(main, R.id.account);
        App.awaitScreen(main, FragmentAccountLogin.class);
    }

    @Test
    public void addACardAfterTheFormsChecks() {
        MainActivity main = signedIn();
        App.tap(main, R.id.edit_payment_cards);
        // The card list shows the masked number with the expiry as month/year.
        LinearLayout list = cardList(main, 1);
        assertEquals("XXXXXXXXXXXX1111 (Exp 12/30)", ((TextView) list.getChildAt(0).findViewById(R.id.textview)).getText().toString());

        App.tap(main, R.id.add_card);
        App.awaitScreen(main, FragmentPaymentCardAdd.class);
        // A partial number and month 13, with the other fields empty, mark every field; the number
        // gets card_number_invalid_error.
        App.type(main, R.id.card_number, "4111-1111");
        App.type(main, R.id.expiry_month, "13");
        App.tap(main, R.id.submit);
        assertNotNull(field(main, R.id.name_on_card).getError());
        assertEquals(main.getString(R.string.card_number_invalid_error), field(main, R.id.card_number).getError().toString());
        assertNotNull(field(main, R.id.expiry_month).getError());
        assertNotNull(field(main, R.id.expiry_year).getError());
        assertNotNull(field(main, R.id.security_code).getError());

        App.type(main, R.id.name_on_card, "Ann Lee");
        App.type(main, R.id.card_number, "5555 5555 5555 4444");
        App.type(main, R.id.expiry_month, "7");
        // The expiry year is three years past the current US/Eastern year, written as its last two
        // digits, so it always lies ahead. The list then shows month 7 padded to 07.
        App.type(main, R.id.expiry_year, String.valueOf((LocalDate.now(ZoneId.of("US/Eastern")).getYear() + 3) % 100));
        App.type(main, R.id.security_code, "321");
        App.tap(main, R.id.submit);
        App.awaitScreen(main, FragmentPaymentCards.class);
        // Adding a card returns to the card list with a card_added toast, and the new card is
        // second.
        assertEquals(main.getString(R.string.card_added), ShadowToast.getTextOfLatestToast());
        list = cardList(main, 2);
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.textview)).getText().toString().startsWith("XXXXXXXXXXXX4444 (Exp 07/"));
    }

    @Test
    public void viewACardThenDeleteItAfterConfirming() {
        MainActivity main = signedIn();
        App.tap(main, R.id.edit_payment_cards);
        // Tapping the card row opens its details: name, masked number and expiry.
        cardList(main, 1).getChildAt(0).performClick();
        App.awaitScreen(main, FragmentPaymentCard.class);
        assertEquals("Ann Lee", App.text(main, R.id.name_on_card));
        assertEquals("XXXXXXXXXXXX1111", App.text(main, R.id.card_number));
        assertEquals("12", App.text(main, R.id.expiry_month));
        assertEquals("30", App.text(main, R.id.expiry_year));

        App.tap(main, R.id.delete_card);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button leaves the card and the screen as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(App.screen(main) instanceof FragmentPaymentCard);
        App.tap(main, R.id.delete_card);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming deletes the card and returns to the list with a payment_card_deleted toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.awaitScreen(main, FragmentPaymentCards.class);
        assertEquals(main.getString(R.string.payment_card_deleted), ShadowToast.getTextOfLatestToast());
        // the list, fetched again, has cleared the stored cards: the account shows none
        App.await(() -> stored(main, PaymentCardsTable.CONTENT_URI) == 0);
        assertEquals(0, cardList(main, 0).getChildCount());
        main.onBackPressed();
        App.awaitScreen(main, FragmentAccount.class);
        assertEquals(View.VISIBLE, App.screen(main).getView().findViewById(R.id.no_payment_cards_added).getVisibility());
    }

    /** Signs in from the account entry of the home screen; the account screen shows. */
    static MainActivity signedIn() {
        MainActivity main = App.start();
        App.tap(main, R.id.account);
        App.awaitScreen(main, FragmentAccountLogin.class);
        logIn(main, "ann.lee@example.com", "ticket123");
        App.awaitScreen(main, FragmentAccount.class);
        // Waiting on the name means the account fetch has finished, so callers see the fields
        // filled.
        App.await(() -> App.text(main, R.id.name).equals("Miss Ann Lee"));
        return main;
    }

    /**
     * Fills the login form and taps sign in; callers wait for whichever screen follows.
     */
    static void logIn(MainActivity main, String email, String password) {
        App.type(main, R.id.email_address, email);
        App.type(main, R.id.password, password);
        App.tap(main, R.id.sign_in);
    }

    /** The card list once it holds this many cards. */
    static LinearLayout cardList(MainActivity main, int cards) {
        App.awaitScreen(main, FragmentPaymentCards.class);
        LinearLayout list = (LinearLayout) App.screen(main).getView().findViewById(R.id.results_lin);
        // The count is awaited because the rows arrive after the list's fetch.
        App.await(() -> list.getChildCount() == cards);
        return list;
    }

    /** A request to the server as another client would send it. */
    static void serverCall(MainActivity main, String path) throws Exception {
        // Builds the URL from the app's own api_url and sends basic auth from api_user and
        // api_pass, so the server accepts the request as it would one from the app. Any status
        // other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(main.getString(R.string.api_url) + path).openConnection();
        String auth = main.getString(R.string.api_user) + ":" + main.getString(R.string.api_pass);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    static int stored(MainActivity main, android.net.Uri table) {
        // try-with-resources closes the cursor, so the count itself leaves no cursor open.
        try (Cursor c = main.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    static void pick(MainActivity main, int id, String item) {
        Spinner s = spinner(main, id);
        // Every matching item is selected. Idling lets the selection listeners run, such as the
        // one that refills the state spinner, and the assert that follows fails if nothing
        // matched.
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
            }
        }
        App.idle();
        assertEquals(item, spinner(main, id).getSelectedItem().toString());
    }

    static Spinner spinner(MainActivity main, int id) {
        // Looks the view up in the current screen's view, as App.screen gives it, so it must be
        // called after that screen shows.
        return (Spinner) App.screen(main).getView().findViewById(id);
    }

    static EditText field(MainActivity main, int id) {
        return (EditText) App.screen(main).getView().findViewById(id);
    }
}
