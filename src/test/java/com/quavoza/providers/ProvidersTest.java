/*
 * Drives the providers through the application's ContentResolver, so an insert or query reaches
 * whichever provider owns the URI's authority. station() builds a complete locations row that one
 * test stores and reads back and another stores with one column removed. The last test maps server
 * JSON for a payment card to table values without touching a provider.
 */
package com.quavoza.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.google.gson.Gson;
import com.quavoza.utils.GsonSuperClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The providers as the app reaches them: through the ContentResolver and the manifest's authorities. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Fills every column the tests use, so removing one column leaves it as the only reason an
     * insert can fail.
     */
    private static ContentValues station(int id, String name) {
        ContentValues v = new ContentValues();
        v.put(LocationsTable.ID, id);
        v.put(LocationsTable.MAP_LAT, "40.75");
        v.put(LocationsTable.MAP_LON, "-73.99");
        v.put(LocationsTable.STATION_ADDRESS, "1 Main St");
        v.put(LocationsTable.STATION_NAME, name);
        v.put(LocationsTable.STATION_DESC, "Gate 5");
        v.put(LocationsTable.INCLUDE_IN_SELECT_LIST, 1);
        return v;
    }

    @Test
    public void insertedStationIsReadBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(LocationsTable.CONTENT_URI, station(7, "Midtown"));
        // Selection arguments are strings, hence "7" for the id.
        Cursor c = resolver.query(LocationsTable.CONTENT_URI, null, LocationsTable.ID + "=?", new String[] {"7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Midtown", c.getString(c.getColumnIndex(LocationsTable.STATION_NAME)));
        c.close();
    }

    @Test
    public void rowMissingANotNullColumnIsRefused() {
        ContentValues v = station(8, "Uptown");
        v.remove(LocationsTable.STATION_NAME);
        try {
            RuntimeEnvironment.getApplication().getContentResolver().insert(LocationsTable.CONTENT_URI, v);
            // Reached only if insert returns instead of throwing; the catch below is the passing
            // path.
            fail("a row without a station name was stored");
        } catch (SQLException expected) {
        }
    }

    @Test
    public void insertedPriceOptionIsAddressedInItsOwnTable() {
        ContentValues v = new ContentValues();
        // Column keys are given as raw strings; each numeric one gets 1.
        for (String number : new String[] {"orderItemId", "price", "tax", "serviceCharge", "listingOrder", "refundable", "scheduleItemId"}) {
            v.put(number, 1);
        }
        for (String text : new String[] {"title", "type", "category", "description", "cancelDescription"}) {
            v.put(text, "Saver");
        }
        android.net.Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(OrderItemsPriceOptionsTable.CONTENT_URI, v);
        // The returned row URI must carry the price options table's own authority.
        assertEquals(OrderItemsPriceOptionsTable.CONTENT_URI.getAuthority(), row.getAuthority());
    }

    @Test
    public void aCardsSecurityCodeFromTheServerIsNotKept() {
        GsonSuperClass card = new Gson().fromJson("{\"nameOnCard\":\"Ann Lee\",\"cv2\":\"123\"}", GsonSuperClass.class);
        // The 123 from the JSON must not reach the row: CV2 holds an empty string.
        assertEquals("", card.toContentValuesPaymentCards().getAsString(PaymentCardsTable.CV2));
    }
}
