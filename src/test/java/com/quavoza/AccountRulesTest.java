/*
 * Checks, under Robolectric, the sign-in rule of AppUtils.checkLogin and the field checks of the
 * login, details and card forms. The form tests reach each screen through MainActivity, fill the
 * fields and tap submit. They then compare which field positions carry an error, as marked reports
 * them.
 */
package com.quavoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.quavoza.objects.CustomerObject;
import com.quavoza.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account jobs rest on: who counts as signed in, and the forms' own checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * A JUnit rule, so each test runs with its own server around it.
     */
    @Rule
    public final ApiServer server = new ApiServer();

    /**
     * Trace: a fresh install is signed out. A customer id and session with no email still fail,
     * and adding the email passes. A login 30 days 23 hours old still counts, one 31 days old
     * doesn't, and a zero id, an empty session or logOut each sign the user out again.
     */
    @Test
    public void signedInNeedsIdEmailSessionAndALoginAtMost30DaysOld() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils app = new AppUtils(context);
        CustomerObject customer = new CustomerObject(context);
        assertFalse(app.checkLogin());
        customer.login(7, "s3ss10n");
        assertFalse(app.checkLogin());
        customer.setEmailAddress("ann.lee@example.com");
        assertTrue(app.checkLogin());

        long now = System.currentTimeMillis();
        customer.setLoginDate(now - TimeUnit.DAYS.toMillis(30) - TimeUnit.HOURS.toMillis(23));
        assertTrue(app.checkLogin());
        customer.setLoginDate(now - TimeUnit.DAYS.toMillis(31));
        assertFalse(app.checkLogin());

        customer.login(0, "s3ss10n");
        assertFalse(app.checkLogin());
        customer.login(7, "");
        assertFalse(app.checkLogin());
        customer.login(7, "s3ss10n");
        CustomerObject.logOut(context);
        assertFalse(app.checkLogin());
    }

    /**
     * Each call gives the positions flagged, with 0 the email and 1 the password. An address with
     * no dot after the at sign is refused. A six-digit password passes and a padded five-digit one
     * fails. Fifty-one characters fail and 50 pass, and a long top-level domain is accepted.
     */
    @Test
    public void loginFormChecksEmailAndPasswordLength() {
        MainActivity main = App.start();
        App.tap(main, R.id.account);
        App.awaitScreen(main, FragmentAccountLogin.class);
        int[] form = {R.id.email_address, R.id.password};
        assertEquals("0", marked(main, R.id.sign_in, form, "ann.lee@example", "123456"));
        assertEquals("0 1", marked(main, R.id.sign_in, form, " ", " 12345 "));
        assertEquals("0 1", marked(main, R.id.sign_in, form, "ann lee@example.com", repeat('x', 51)));
        assertEquals("", marked(main, R.id.sign_in, form, "ann.lee@example.museum", repeat('x', 50)));
    }

    /**
     * Fields by position run from 0, the first name, to 7, the telephone. The two rows test each
     * limit from both sides: a blank name against 150 and 151 characters, a five-character
     * password against 51, a zip of 100 against 101 digits, a one-letter domain ending, and a
     * blank address, city and telephone.
     */
    @Test
    public void detailsFormChecksEachField() {
        MainActivity main = App.start();
        main.onRegisterClick(null);
        App.awaitScreen(main, FragmentAccountUpdateDetails.class);
        int[] form = {R.id.first_name_edittext, R.id.last_name_edittext, R.id.email_address_edittext,
                R.id.password_edittext, R.id.address_edittext, R.id.city_edittext, R.id.zip_code_edittext,
                R.id.telephone_edittext};
        assertEquals("0 1 3 6", marked(main, R.id.submit, form,
                " ", repeat('n', 151), "zoe@example.com", "12345", "1 Sun Rd", "Fresno", repeat('9', 101), "555"));
        assertEquals("2 3 4 5 7", marked(main, R.id.submit, form,
                repeat('n', 150), "Ng", "zoe@example.c", repeat('p', 51), "", " ", repeat('9', 100), ""));
    }

    /**
     * Blank fields and month 0 flag all five. Too many digits, month 13 and a year containing a
     * letter flag fields 1 to 3, while a one-digit code passes. Dashes in the number are refused,
     * while a 300-character name and a four-digit code pass, and the number error uses
     * card_number_invalid_error.
     */
    @Test
    public void cardFormChecksNameNumberExpiryAndCv2() {
        MainActivity main = App.start();
        main.onPaymentCardAddClick(null, false);
        App.awaitScreen(main, FragmentPaymentCardAdd.class);
        int[] form = {R.id.name_on_card, R.id.card_number, R.id.expiry_month, R.id.expiry_year, R.id.security_code};
        assertEquals("0 1 2 3 4", marked(main, R.id.submit, form, " ", "", "0", "", ""));
        assertEquals("1 2 3", marked(main, R.id.submit, form, "Ann Lee", "4111 1111 1111 1111 11111", "13", "3x", "1"));
        assertEquals("1", marked(main, R.id.submit, form, repeat('a', 300), "4111-1111-1111-1111", "1", "30", "1234"));
        assertEquals(main.getString(R.string.card_number_invalid_error), field(main, R.id.card_number).getError().toString());
    }

    /** Fills the form, taps its button and gives the positions of the fields marked in error. */
    static String marked(MainActivity main, int button, int[] form, String... values) {
        // Errors are cleared first, so only the ones set by this tap are counted.
        for (int i = 0; i < form.length; i++) {
            field(main, form[i]).setText(values[i]);
            field(main, form[i]).setError(null);
        }
        App.tap(main, button);
        StringBuilder marked = new StringBuilder();
        for (int i = 0; i < form.length; i++) {
            if (field(main, form[i]).getError() != null) {
                // Positions join with single spaces, so fields 0 and 1 give "0 1"; a form with no
                // error gives an empty string.
                marked.append(marked.length() > 0 ? " " : "").append(i);
            }
        }
        return marked.toString();
    }

    static EditText field(MainActivity main, int id) {
        return (EditText) App.screen(main).getView().findViewById(id);
    }

    static String repeat(char c, int times) {
        // A new char array holds only null characters, so replacing that character yields times
        // copies of c.
        return new String(new char[times]).replace('\0', c);
    }
}
