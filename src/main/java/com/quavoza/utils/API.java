/*
 * Sends one request to a remote HTTP API and turns the JSON reply into return codes,
 * ResponseObjects or rows in content-provider tables. Each instance holds a controller path and a
 * list of name-value parameters. Each public call method picks a transport (doGet, doPost or
 * doDelete), parses the reply with Gson as an array of GsonResponse, reads only its first element
 * and converts that element's data items to ContentValues. doGet and doPost first try request over
 * HttpURLConnection and fall back to the Apache HttpClient when it throws, while doDelete uses
 * only the Apache client. Failures are printed and sent to Crashlytics instead of being thrown, so
 * callers get defaults such as -2, 0, null or an empty array.
 */
package com.quavoza.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ParseException;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.quavoza.R;
import com.quavoza.Slog;
import com.quavoza.objects.CustomerObject;
import com.quavoza.objects.SearchObject;
import com.quavoza.providers.FaqCategoriesTable;
import com.quavoza.providers.FaqsTable;
import com.quavoza.providers.LocationsTable;
import com.quavoza.providers.OrderItemsPriceOptionsTable;
import com.quavoza.providers.OrderItemsTable;
import com.quavoza.providers.OrdersTable;
import com.quavoza.providers.PaymentCardsTable;
import com.quavoza.providers.RewardPointsExpiringSoonTable;
import com.quavoza.providers.RoutesTable;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class API {
    /**
     * Used for the string resources read in the constructor, for every content-resolver query,
     * delete and insert, and to build the CustomerObject and SearchObject helpers.
     */
    private Context mContext;
    /**
     * Base address that each transport joins directly to mController; user and pass feed the Basic
     * Authorization header in all three transports.
     */
    private String url = "";
    private String user = "";
    private String pass = "";

    /**
     * Request parameters: request sends them as a query string for GET or a UTF-8 form body for
     * POST; the Apache paths send them as a query string or a form entity; doDelete sends them as
     * a form body.
     */
    private List<NameValuePair> mParams;
    /**
     * Set only by contactMessageAdd and never reset, so once true it stays true for the life of
     * this instance.
     */
    boolean mContactAddSuccess;
    /**
     * Path joined to url for every request; doGet's fallback appends "?" plus the encoded
     * parameters to this field itself, so the change stays on the instance.
     */
    String mController;

    /**
     * Only stores its arguments and reads the base url and credentials from resources; nothing is
     * sent until one of the call methods runs.
     */
    public API(final Context context, final String controller, final List<NameValuePair> pairs) {
        mContext = context;
        mParams = pairs;
        mController = controller;
        url = context.getString(R.string.api_url);
        user = context.getString(R.string.api_user);
        pass = context.getString(R.string.api_pass);
    }

    /**
     * Returns 0 when the first reply element carries a non-null data list, otherwise -2; a reply
     * that cannot be parsed is logged and also ends as -2 unless the flag was already set by an
     * earlier call.
     */
    public int contactMessageAdd() throws JSONException {
        GsonResponse jsonStructure = null;

        try {
            // Gson returns null for the empty string that doGet gives on failure, so indexing [0]
            // throws and lands in the catch; a reply of "[]" throws an index exception the same
            // way, and a status string such as "404" from request fails to parse as an array.
            jsonStructure = new Gson().fromJson(doGet(), GsonResponse[].class)[0];
            if (jsonStructure != null) {
                if (jsonStructure.data != null) {
                    mContactAddSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return (!mContactAddSuccess) ? -2 : 0;
    }

    public boolean getContactAddSuccess() {
        return mContactAddSuccess;
    }

    /**
     * Hands back the first element's data list as is, or null when the reply cannot be parsed or
     * has no data.
     */
    public List<GsonSuperClass> constructDepartures() throws JSONException {

        GsonResponse jsonStructure = null;

        try {
            jsonStructure = new Gson().fromJson(doGet(), GsonResponse[].class)[0];
            if (jsonStructure != null) {
                if (jsonStructure.data != null) {
                    return jsonStructure.data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Returns one ContentValues per data item, or an empty array when nothing could be parsed. For
     * each item it also writes the customer prefs, replaces every row of the payment-card table
     * with that item's cards and replaces every row of the expiring-points table with that item's
     * entries. Because the deletes run inside the loop, a reply with several items leaves only the
     * last item's cards and points in the tables. An exception inside the loop stops the remaining
     * items, and their array slots stay null.
     */
    public ContentValues[] customerGet() throws JSONException {
        ContentValues[] contentValuesArray = new ContentValues[0];
        GsonResponse jsonStructure = null;

        try {
            jsonStructure = new Gson().fromJson(doGet(), GsonResponse[].class)[0];
            try {
                if (jsonStructure != null) {
                    if (jsonStructure.data != null) {
                        contentValuesArray = new ContentValues[jsonStructure.data.size()];
                        try {
                            for (int i = 0; i < jsonStructure.data.size(); i++) {
                                contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesCustomer();
                                // The prefs are written from this item before its reward rows are
                                // built, and the same customerObject supplies the customerId
                                // stamped on each of those rows.
                                CustomerObject customerObject = new CustomerObject(mContext);
                                customerObject.setPrefsFromContentValues(jsonStructure.data.get(i).toContentValuesCustomer());
                                PaymentCardGson[] paymentCards;

                                // The whole table is cleared before the new cards go in; if the
                                // item has no paymentCards array, reading its length throws after
                                // this delete, so the table is left empty and the loop ends
                                // through the catch below.
                                mContext.getContentResolver().delete(PaymentCardsTable.CONTENT_URI, null,
                                        null);
                                paymentCards = jsonStructure.data.get(i).paymentCards;
                                for (int k = 0; k < paymentCards.length; k++) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("id", paymentCards[k].id);
                                    contentValues.put("customerId",
                                            paymentCards[k].customerId);
                                    contentValues.put("gateway_tag",
                                            paymentCards[k].gatewayTag);
                                    contentValues.put("authorizeNetProfileId",
                                            paymentCards[k].authorizeNetProfileId);
                                    contentValues.put("nameOnCard",
                                                      paymentCards[k].nameOnCard);
                                    contentValues.put("cardId", paymentCards[k].cardId);
                                    contentValues.put("last4Digits",
                                                      paymentCards[k].last4Digits);
                                    contentValues.put("expMonth", paymentCards[k].expMonth);
                                    contentValues.put("expYear", paymentCards[k].expYear);
                                    // The card security code is never kept on the device.
                                    contentValues.put("cv2", "");
                                    contentValues.put("dateAdded",
                                            paymentCards[k].dateAdded);

                                    mContext.getContentResolver().insert(PaymentCardsTable.CONTENT_URI,
                                            contentValues);
                                    Slog.d("Insert into DB: " + paymentCards[k].cardId);
                                }

                                // Same clear-then-insert pattern as the cards, for the
                                // points-expiring-soon table.
                                mContext.getContentResolver().delete(RewardPointsExpiringSoonTable.CONTENT_URI, null, null);
                                RewardPointsExpiringSoonGson[] expiringSoonSyncedPointsGsonStructure = jsonStructure.data.get(i).rewardPointsExpiringSoon;
                                for (int k = 0; k < expiringSoonSyncedPointsGsonStructure.length; k++) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("customerId",
                                            customerObject.getCustomerId());
                                    contentValues.put("points",
                                            expiringSoonSyncedPointsGsonStructure[k].points);
                                    contentValues.put("expiry",
                                            expiringSoonSyncedPointsGsonStructure[k].expiry);

                                    mContext.getContentResolver().insert(RewardPointsExpiringSoonTable.CONTENT_URI, contentValues);
                                    Slog.d("Insert into DB: " + expiringSoonSyncedPointsGsonStructure[k].points);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // If the reply parsed to null, reading error here throws and the outer catch returns
            // the same array, so both exits give an identical result.
            Slog.d("CUSTOMER GET list size: " + contentValuesArray.length + "Error: " + jsonStructure.error);
            return contentValuesArray;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return contentValuesArray;
    }

    /**
     * POSTs and converts each data item with toContentValuesLogin, logging its customerId; each of
     * the three nested catches logs and swallows its failure, so this method never throws.
     */
    public void customerAutoLogin() throws JSONException {

        GsonResponse jsonStructure = null;

        try {
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class)[0];
            try {
                if (jsonStructure != null) {
                    if (jsonStructure.data != null) {
                        ContentValues[] contentValuesArray = new ContentValues[jsonStructure.data.size()];
                        try {
                            for (int i = 0; i < jsonStructure.data.size(); i++) {
                                contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesLogin();
                                Slog.d("customerAutoLogin() customerId:  " +
                                        jsonStructure.data.get(i).toContentValuesLogin().getAsString("customerId"));
                                Slog.d("customerAutoLogin() loginSession received");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /*
     * function to log in customer
     */
    public ResponseObject customerLogin() throws JSONException {
        // Returns null when the reply cannot be parsed. Otherwise each data item's customerId and
        // loginSession go to CustomerObject.login and the code becomes 0. A non-empty error string
        // then overrides it to -2. For example, one item with error "" gives (0, ""), and null
        // data with error "bad password" gives (-2, "bad password").
        int intSqlSuccessResult = -2;// -2 is default
        ResponseObject responseObject = null;
        GsonResponse jsonStructure = null;
        try {
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class)[0];
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return responseObject;
        }
        try {
            if (jsonStructure != null) {
                if (jsonStructure.data != null) {
                    ContentValues[] contentValuesArray = new ContentValues[jsonStructure.data.size()];
                    for (int i = 0; i < jsonStructure.data.size(); i++) {
                        contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesLogin();
                        Slog.d("customerLogin() customerId:  " + jsonStructure.data.get(i).toContentValuesLogin()
                                .getAsString("customerId"));
                        Slog.d("customerLogin() loginSession received");

                        // Each item's ContentValues is rebuilt for each read; a missing customerId
                        // unboxes fine here as Integer, and what login does with it is decided by
                        // CustomerObject.
                        Integer customerId = jsonStructure.data.get(i).toContentValuesLogin().getAsInteger("customerId");
                        String loginSession = jsonStructure.data.get(i).toContentValuesLogin().getAsString("loginSession");
                        new CustomerObject(mContext).login(customerId, loginSession);

                        intSqlSuccessResult = 0;// 0 = success
                    }
                }
            }
            // Reached with -2 when data is null or empty, so an empty reply still yields a
            // ResponseObject carrying the server's error text.
            responseObject = new ResponseObject(intSqlSuccessResult, jsonStructure.error);
        } catch (Exception e) {
            e.printStackTrace();
            responseObject = new ResponseObject(intSqlSuccessResult, "");
            Crashlytics.logException(e);
        }
        try {
            // A null error throws here and is swallowed, leaving the ResponseObject built above
            // unchanged.
            if (jsonStructure.error.length() > 0) {
                responseObject = new ResponseObject(-2, jsonStructure.error);
            }
            Slog.d("Error: " + jsonStructure.error);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return responseObject;
    }

    /*
     * function to add customer ID and payment cardid for the API
     */
    public ResponseObject paymentCardAdd() throws JSONException {

        // Returns (0, error) when the data list has at least one item, (-2, error) when it has
        // none, and (-2, error) from the else branch when data is null but error is set. It
        // returns null when both data and error are null. A parse failure, or a null first element
        // that makes jsonItem.data throw, gives (-2, "") from the outer catch.
        int intSqlSuccessResult = -2;// -2 is default
        ResponseObject responseObject = null;
        try {
            GsonResponse[] jsonStructure = null;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class);
            GsonResponse jsonItem = null;

            if (jsonStructure[0] != null) {
                jsonItem = jsonStructure[0];
            }
            boolean dataReturnedFromAPI = false;
            int dataSize = 0;

            if (jsonItem.data != null) {
                dataReturnedFromAPI = true;
                dataSize = jsonItem.data.size();
            }

            try {

                // The loop only logs each item's add_message; reaching its body once is what turns
                // the code to 0.
                if (dataReturnedFromAPI) {
                    try {
                        ContentValues[] contentValuesArray = new ContentValues[dataSize];
                        for (int i = 0; i < jsonItem.data.size(); i++) {
                            Slog.d(jsonItem.data.get(i).toContentValuesPaymentCardAdd().getAsString(
                                    "add_message"));
                            //0 is a successful code
                            intSqlSuccessResult = 0;
                        }
                        responseObject = new ResponseObject(intSqlSuccessResult, jsonItem.error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseObject = new ResponseObject(intSqlSuccessResult, "");
                        Crashlytics.logException(e);
                    }
                } else {

                    if (jsonItem.error != null) {
                        Slog.d("Error from API: " + jsonItem.error);
                        // The server's error text is passed through with the fixed failure code.
                        responseObject = new ResponseObject(-2, jsonItem.error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseObject = new ResponseObject(intSqlSuccessResult, "");
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseObject = new ResponseObject(intSqlSuccessResult, "");
            Crashlytics.logException(e);
        }
        return responseObject;
    }

    /*
     * function to delete a payment card
     */
    public int paymentCardDelete() throws JSONException {

        // Sends the parameters as a DELETE body and returns 0 only when the first data item can be
        // read, otherwise -2; its delete_message, or "" when absent, is only logged.
        int intResult = -2; // -2 means failure
        try {
            GsonResponse[] jsonStructure = null;
            jsonStructure = new Gson().fromJson(doDelete(), GsonResponse[].class);
            GsonResponse jsonItem = null;
            if (jsonStructure[0] != null) {
                jsonItem = jsonStructure[0];
            }
            boolean dataReturnedFromAPI = false;
            int dataSize = 0;
            // A null first element leaves jsonItem null, so this read throws and the outer catch
            // keeps the -2 result.
            if (jsonItem.data != null) {
                dataReturnedFromAPI = true;
                dataSize = jsonItem.data.size();
            }

            try {

                if (dataReturnedFromAPI) {
                    ContentValues[] contentValuesArray = new ContentValues[dataSize];

                    if (jsonItem.data.size() > 0) {
                        contentValuesArray[0] = jsonItem.data.get(0).toContentValuesLogin();
                        String msg = jsonItem.data.get(0).toContentValuesLogin().getAsString("delete_message");
                        msg = (msg == null) ? "" : msg;
                        Slog.d(msg);
                        //0 is a successful code
                        intResult = 0;
                    }
                } else {
                    // With null data and a null error this throws; the catch logs it and -2 is
                    // still returned.
                    if (jsonItem.error.length() > 0) {

                        Slog.d("Error from API: " + jsonItem.error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return intResult;
    }

    /*
     * function to register customer
     */
    public ResponseObject customerRegister() throws JSONException {
        // On success the result code is the customer_id of the last data item, so one item with
        // customer_id 42 and error "" gives (42, ""). Empty data keeps -2, a non-empty error
        // forces -2, and a parse failure returns (-2, "") at once.
        int intSqlSuccessResult = -2;// -2 is default
        ResponseObject responseObject = null;
        GsonResponse jsonStructure = null;
        try {
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class)[0];
        } catch (Exception e) {
            e.printStackTrace();
            responseObject = new ResponseObject(intSqlSuccessResult, "");
            Crashlytics.logException(e);
            return responseObject;
        }
        try {
            if (jsonStructure != null) {
                if (jsonStructure.data != null) {
                    ContentValues[] contentValuesArray = new ContentValues[jsonStructure.data.size()];
                    for (int i = 0; i < jsonStructure.data.size(); i++) {
                        contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesCustomerRegister();
                        // A missing customer_id unboxes null into the int and throws, which sets
                        // responseObject to null; the error check below can then replace it.
                        intSqlSuccessResult = jsonStructure.data.get(i).toContentValuesCustomerRegister()
                                .getAsInteger("customer_id");
                    }
                }
            }
            responseObject = new ResponseObject(intSqlSuccessResult, jsonStructure.error);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            responseObject = null;
        }
        try {
            if (jsonStructure.error.length() > 0) {
                responseObject = new ResponseObject(-2, jsonStructure.error);
            }
            Slog.d("Error: " + jsonStructure.error);
        } catch (Exception e) {
            e.printStackTrace();
            // Runs when error is null, so a null error yields (code, "") even after a successful
            // read above.
            responseObject = new ResponseObject(intSqlSuccessResult, "");
            Crashlytics.logException(e);
        }
        return responseObject;
    }

    /**
     * Same flow as customerRegister but sent as GET, reading customer_id through the same
     * converter; only a non-empty error is logged.
     */
    public ResponseObject customerUpdate() throws JSONException {
        int intSqlSuccessResult = -2;// -2 is default
        ResponseObject responseObject = null;
        GsonResponse jsonStructure = null;
        try {
            jsonStructure = new Gson().fromJson(doGet(), GsonResponse[].class)[0];
        } catch (Exception e) {
            e.printStackTrace();
            responseObject = new ResponseObject(intSqlSuccessResult, "");
            Crashlytics.logException(e);
            return responseObject;
        }
        try {
            if (jsonStructure != null) {
                if (jsonStructure.data != null) {
                    ContentValues[] contentValuesArray = new ContentValues[jsonStructure.data.size()];
                    for (int i = 0; i < jsonStructure.data.size(); i++) {
                        contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesCustomerRegister();
                        intSqlSuccessResult = jsonStructure.data.get(i).toContentValuesCustomerRegister()
                                .getAsInteger("customer_id");
                    }
                }
            }
            responseObject = new ResponseObject(intSqlSuccessResult, jsonStructure.error);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            responseObject = null;
        }
        try {
            if (jsonStructure.error.length() > 0) {
                responseObject = new ResponseObject(-2, jsonStructure.error);
                Slog.d("Error: " + jsonStructure.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseObject = new ResponseObject(intSqlSuccessResult, "");
            Crashlytics.logException(e);
        }
        return responseObject;
    }

    /**
     * Refreshes the locations table from a GET reply: every data item is converted, then the table
     * is emptied and the converted rows are inserted in order. A parse failure skips the table
     * entirely, while a reply with null data still clears it and inserts nothing.
     */
    public void constructLocations() throws JSONException {
        Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ LOCATIONS");
        try {
            GsonResponse jsonStructure = null;
            Gson gson = new Gson();
            String response = doGet();
            Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ LOCATIONS " + response);
            jsonStructure = gson.fromJson(response, GsonResponse[].class)[0];
            ContentValues[] contentValuesArray = new ContentValues[0];
            try {
                if (jsonStructure != null) {
                    if (jsonStructure.data != null) {
                        // The array is sized to the whole data list, so an item whose conversion
                        // fails leaves a null slot that is still passed to insert below.
                        contentValuesArray = new ContentValues[jsonStructure.data.size()];
                        for (int i = 0; i < jsonStructure.data.size(); i++) {
                            //try catch within for loop so that it will continue through the array even if one station fails at toContentValues
                            Slog.d("stationAddress: " + jsonStructure.data.get(i).stationAddress);
                            try {
                                //before utilizing data it is necessary to convert it into ContentValues
                                contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesLocation();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // The cursor is opened before the delete and closed after the inserts, or when one throws.
            try (Cursor cursor = mContext.getContentResolver().query(LocationsTable.CONTENT_URI, null, null, null, null)) {

                // clear out old table
                mContext.getContentResolver().delete(LocationsTable.CONTENT_URI, null, null);

                for (int i = 0; i < contentValuesArray.length; i++) {
                    mContext.getContentResolver().insert(LocationsTable.CONTENT_URI, contentValuesArray[i]);
                    Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED: " + i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Fills the FAQ categories table only when it is empty; existing rows are never replaced, so
     * new categories from the server appear only after the table has been cleared elsewhere.
     */
    public void faqCategoriesGet() {
        try {
            GsonResponse jsonStructure = null;
            jsonStructure = new Gson().fromJson(doGet(), GsonResponse[].class)[0];
            ContentValues[] contentValuesArray = new ContentValues[0];
            try {
                // Null data throws here; the catch keeps the zero-length array, so no rows are
                // inserted.
                contentValuesArray = new ContentValues[jsonStructure.data.size()];
                for (int i = 0; i < jsonStructure.data.size(); i++) {
                    //try catch within for loop so that it will continue through the array even if one item fails at toContentValues
                    try {
                        //before utilizing data it is necessary to convert it into ContentValues
                        contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesFaqCategories();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            try (Cursor cursor = mContext.getContentResolver().query(FaqCategoriesTable.CONTENT_URI, null, null, null, null)) {
                // moveToFirst is false only for an empty result, which is the sole case where
                // inserts happen.
                if (!cursor.moveToFirst()) {

                    for (int i = 0; i < contentValuesArray.length; i++) {

                        mContext.getContentResolver().insert(FaqCategoriesTable.CONTENT_URI, contentValuesArray[i]);
                        Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED: " + i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same insert-only-when-empty flow as faqCategoriesGet, for the FAQs table and
     * toContentValuesFaqs.
     */
    public void faqItemsGet() {
        try {
            GsonResponse jsonStructure = null;
            jsonStructure = new Gson().fromJson(doGet(), GsonResponse[].class)[0];
            ContentValues[] contentValuesArray = new ContentValues[0];
            try {
                contentValuesArray = new ContentValues[jsonStructure.data.size()];
                for (int i = 0; i < jsonStructure.data.size(); i++) {
                    //try catch within for loop so that it will continue through the array even if one item fails at toContentValues
                    try {
                        //before utilizing data it is necessary to convert it into ContentValues
                        contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesFaqs();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            try (Cursor cursor = mContext.getContentResolver().query(FaqsTable.CONTENT_URI, null, null, null, null)) {
                if (!cursor.moveToFirst()) {

                    for (int i = 0; i < contentValuesArray.length; i++) {

                        mContext.getContentResolver().insert(FaqsTable.CONTENT_URI, contentValuesArray[i]);
                        Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED: " + i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * POSTs and returns 0 when the data list has at least one item, even if some conversions fail,
     * otherwise -2. Rows are appended to the orders table without clearing it first. Each order's
     * discount and booking fees are also pushed into a new SearchObject, so with several orders
     * the last one's values are written last.
     */
    public int ordersGet() throws JSONException {
        int intSqlSuccessResult = -2; // -2 is default
        try {
            GsonResponse[] jsonStructure;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class);
            GsonResponse jsonItem = null;
            if (jsonStructure[0] != null) {
                jsonItem = jsonStructure[0];
            }
            boolean dataReturnedFromAPI = false;
            int dataSize = 0;
            if (jsonItem != null) {
                if (jsonItem.data != null) {
                    dataReturnedFromAPI = true;
                    dataSize = jsonItem.data.size();
                }
            }

            try {
                if (dataReturnedFromAPI) {
                    ContentValues[] contentValuesArray = new ContentValues[0];
                    try {
                        contentValuesArray = new ContentValues[jsonItem.data.size()];
                        for (int i = 0; i < jsonItem.data.size(); i++) {
                            try {
                                // A failed conversion leaves a null slot; in the insert loop below
                                // that slot makes getAsFloat throw, which ends the remaining
                                // inserts through that loop's catch.
                                contentValuesArray[i] = jsonItem.data.get(i).toContentValuesOrders();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            //0 is a successful code
                            intSqlSuccessResult = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    try {
                        for (int i = 0; i < contentValuesArray.length; i++) {
                            mContext.getContentResolver()
                                    .insert(OrdersTable.CONTENT_URI, contentValuesArray[i]);
                            Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED: " + i + " discount: " +
                                    contentValuesArray[i]
                                            .getAsFloat("transactionTotalDiscount"));
                            //let the search object know about potential discounts
                            SearchObject searchObject = new SearchObject(mContext, true);
                            searchObject.setDiscount(
                                    contentValuesArray[i].getAsFloat("transactionTotalDiscount"));
                            searchObject.setBookingFeesTotal(contentValuesArray[i].getAsFloat("bookingFeesTotal"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                } else {
                    if (jsonItem.error != null) {

                        Slog.d("Error from API: " + jsonItem.error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return intSqlSuccessResult;
    }

    /**
     * Replaces both the order-items and price-options tables from one reply, each data item giving
     * one row to each table. Returns 0 when the data list has at least one item, otherwise -2.
     */
    public int orderItemsGet() throws JSONException {
        int intSqlSuccessResult = -2;// -2 is default
        try {
            GsonResponse[] jsonStructure = null;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class);
            GsonResponse jsonItem = null;
            if (jsonStructure[0] != null) {
                jsonItem = jsonStructure[0];
            }
            ContentValues[] contentValuesArray = new ContentValues[0];
            ContentValues[] contentValuesArrayPriceOptions = new ContentValues[0];

            if (jsonItem != null) {
                if (jsonItem.data != null) {
                    contentValuesArray = new ContentValues[jsonItem.data.size()];
                    // Both arrays share one index, so slot i in each comes from the same data
                    // item; if the first conversion throws, neither slot for that item is filled.
                    contentValuesArrayPriceOptions = new ContentValues[jsonItem.data.size()];
                    for (int i = 0; i < jsonItem.data.size(); i++) {
                        try {
                            //before utilizing data it is necessary to convert it into ContentValues
                            contentValuesArray[i] = jsonItem.data.get(i).toContentValuesOrderItems();
                            contentValuesArrayPriceOptions[i] = jsonItem.data.get(i).toContentValuesOrderItemsPriceOptions();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        //0 is a successful code
                        intSqlSuccessResult = 0;
                    }
                }
            }

            try {
                // The clear runs even when the reply had no data, leaving the table empty; it is
                // skipped only when parsing failed before this point.
                mContext.getContentResolver().delete(OrderItemsTable.CONTENT_URI, null, null);
                for (int i = 0; i < contentValuesArray.length; i++) {
                    mContext.getContentResolver().insert(OrderItemsTable.CONTENT_URI, contentValuesArray[i]);
                    Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED: " + i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // A separate try block, so a failure while filling order items does not stop the price
            // options from being refreshed.
            try {
                mContext.getContentResolver().delete(OrderItemsPriceOptionsTable.CONTENT_URI, null, null);
                for (int i = 0; i < contentValuesArrayPriceOptions.length; i++) {
                    mContext.getContentResolver().insert(OrderItemsPriceOptionsTable.CONTENT_URI, contentValuesArrayPriceOptions[i]);
                    Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED PO: " + i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return intSqlSuccessResult;
    }

    /*
     * function to add orders through the API
     */
    public Integer[] ordersAdd() throws JSONException {

        // Returns the order_id of each data item in reply order, e.g. two items with ids 101 and
        // 102 give [101, 102]. The default {0} is returned when the reply cannot be parsed or has
        // no data, an empty data list gives a zero-length array, and an item that fails to convert
        // leaves null in its slot.
        Integer[] orderIds = {0};

        try {
            GsonResponse jsonStructure = null;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class)[0];
            try {
                if (jsonStructure != null) {
                    if (jsonStructure.data != null) {
                        orderIds = new Integer[jsonStructure.data.size()];
                        ContentValues[] contentValuesArray = new ContentValues[jsonStructure.data.size()];
                        try {
                            for (int i = 0; i < jsonStructure.data.size(); i++) {
                                try {
                                    contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesOrderAdd();
                                    orderIds[i] = jsonStructure.data.get(i).toContentValuesOrderAdd()
                                            .getAsInteger("order_id");
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return orderIds;
    }

    /*
     * function to cancel an order item
     */
    public ResponseObject ordersItemCancel() throws JSONException {
        // Returns (0, error) when the data list has at least one item and (-2, error) when it is
        // empty and error is set. Any other outcome, including null data or a parse failure, ends
        // in (-2, ""), because the final default ensures null is never returned.
        int intSqlSuccessResult = -2;// -2 is default
        ResponseObject responseObject = null;
        try {
            GsonResponse[] jsonStructure = null;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class);
            GsonResponse jsonItem = null;
            if (jsonStructure[0] != null) {
                jsonItem = jsonStructure[0];
            }
            System.out.println("ordersItemCancel()");
            boolean dataReturnedFromAPI = false;
            if (jsonItem != null) {
                if (jsonItem.data != null) {
                    // An empty list with a null error leaves responseObject null, to be filled by
                    // the default at the end.
                    if (jsonItem.data.size() > 0) {
                        dataReturnedFromAPI = true;
                    } else if (jsonItem.error != null) {
                        System.out.println("RESPONSE: ERROR" + jsonItem.error);
                        responseObject = new ResponseObject(-2, jsonItem.error);
                    }
                }
            }
            try {
                if (dataReturnedFromAPI) {
                    //0 is a successful code
                    intSqlSuccessResult = 0;
                    System.out.println(
                            "RESPONSE: DELETED " + jsonItem.data.get(0).toContentValuesOrderItemCancel()
                                    .getAsString("result"));
                    responseObject = new ResponseObject(intSqlSuccessResult, jsonItem.error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseObject = new ResponseObject(intSqlSuccessResult, "");
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseObject = new ResponseObject(intSqlSuccessResult, "");
            Crashlytics.logException(e);
        }

        //if no response from API then return a default Response Object and do not break down...
        responseObject = (responseObject == null) ?
                new ResponseObject(intSqlSuccessResult, "") : responseObject;
        return responseObject;
    }

    /**
     * The result code is the offer_id of the last data item, or -2 when there is none. A
     * ResponseObject is built here only when error is non-null; otherwise the default at the end
     * supplies it. For example, data [{offer_id: 7}] with a null error gives (7, "").
     */
    public ResponseObject offersCheckValid() {
        int intSqlSuccessResult = -2;// -2 is default
        ResponseObject responseObject = null;
        try {
            GsonResponse[] jsonStructure;
            jsonStructure = new Gson().fromJson(doGet(), GsonResponse[].class);
            GsonResponse jsonItem = null;
            if (jsonStructure[0] != null) {
                jsonItem = jsonStructure[0];
            }
            boolean dataReturnedFromAPI = false;
            int dataSize = 0;
            if (jsonItem != null) {
                if (jsonItem.data != null) {
                    dataReturnedFromAPI = true;
                    dataSize = jsonItem.data.size();
                }
            }

            if (jsonItem != null) {
                try {
                    if (dataReturnedFromAPI) {
                        ContentValues[] contentValuesArray = new ContentValues[dataSize];
                        for (int i = 0; i < jsonItem.data.size(); i++) {
                            contentValuesArray[i] = jsonItem.data.get(i).toContentValuesOffers();
                            // A missing offer_id unboxes null and throws, so the catch reports
                            // whatever code was set by earlier items.
                            intSqlSuccessResult = contentValuesArray[i].getAsInteger("offer_id");
                        }
                    }
                    if (jsonItem.error != null) {
                        responseObject = new ResponseObject(intSqlSuccessResult, jsonItem.error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseObject = new ResponseObject(intSqlSuccessResult, "");
                    Crashlytics.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseObject = new ResponseObject(intSqlSuccessResult, "");
            Crashlytics.logException(e);
        }

        //if no response from API then return a default Response Object and do not break down...
        responseObject = (responseObject == null) ?
                new ResponseObject(intSqlSuccessResult, "") : responseObject;

        return responseObject;
    }

    /**
     * The returned value starts at 0 and no statement changes it, so the method always returns 0
     * whatever the reply held.
     */
    public int paymentCardsGet() {

        int intSqlSuccessResult = 0;
        Slog.d("API.paymentCardsGet() Start");
        try {
            GsonResponse jsonStructure = null;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class)[0];
            try {
                if (jsonStructure != null) {
                    if (jsonStructure.data != null) {
                        ContentValues[] contentValuesArray = new ContentValues[jsonStructure.data.size()];
                        // clear out the existing table before adding in the new data
                        mContext.getContentResolver().delete(PaymentCardsTable.CONTENT_URI, null, null);
                        for (int i = 0; i < jsonStructure.data.size(); i++) {
                            contentValuesArray[i] = jsonStructure.data.get(i).toContentValuesPaymentCards();
                            mContext.getContentResolver().insert(PaymentCardsTable.CONTENT_URI, contentValuesArray[i]);
                            Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED PAYMENT CARD: " + i);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        Slog.d("API.paymentCardsGet() End");
        return intSqlSuccessResult;
    }

    /**
     * Returns 0 when the POST reply has a non-empty data list, otherwise -2; the data contents are
     * not read.
     */
    public int ordersValuesUpdate() throws JSONException {
        int intSqlSuccessResult = -2;// -2 is default
        try {
            GsonResponse jsonStructure = null;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class)[0];
            try {
                if (jsonStructure != null) {
                    if (jsonStructure.data != null) {
                        if (jsonStructure.data.size() > 0) {
                            //0 is a successful code
                            intSqlSuccessResult = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return intSqlSuccessResult;
    }

    /**
     * Returns the transaction_total of the last data item that converts, or 0.0 when there is no
     * data; an item that throws stops the loop and keeps the value from the items before it.
     */
    public float ordersRewardPointsSpent() throws JSONException {
        float amount = 0.0f;
        try {
            GsonResponse[] jsonStructure = null;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class);
            GsonResponse jsonItem = null;
            if (jsonStructure[0] != null) {
                jsonItem = jsonStructure[0];
            }
            try {
                if (jsonItem != null) {
                    if (jsonItem.data != null) {
                        for (int i = 0; i < jsonItem.data.size(); i++) {
                            amount = jsonItem.data.get(i).toContentValuesRewardPointsSpent()
                                    .getAsFloat("transaction_total");
                            Slog.d(
                                    "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ REWARD POINTS SPENT, TRANSACTION TOTAL " +
                                            amount);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return amount;
    }

    /**
     * Returns (0, "") when the data list has at least one item and (-2, error) when data is null
     * but error is set. It returns null otherwise, including an empty data list and a parse
     * failure, so callers must handle null.
     */
    public ResponseObject ordersProcess() throws JSONException {
        int intSqlSuccessResult = -2;// -2 is default
        ResponseObject responseObject = null;
        try {
            GsonResponse jsonStructure = null;
            jsonStructure = new Gson().fromJson(doPost(), GsonResponse[].class)[0];
            Slog.d("ordersValuesUpdate()");
            try {
                if (jsonStructure != null) {
                    if (jsonStructure.error != null) {
                        Slog.d("RESPONSE: ERROR " + jsonStructure.error);
                    }
                    if (jsonStructure.data != null) {
                        if (jsonStructure.data.size() > 0) {
                            //0 is a successful code
                            intSqlSuccessResult = 0;
                            responseObject = new ResponseObject(intSqlSuccessResult, "");
                            Slog.d("RESPONSE: PROCESSED");
                        }
                    } else {
                        if (jsonStructure.error != null) {
                            responseObject = new ResponseObject(intSqlSuccessResult, jsonStructure.error);
                            Slog.d("RESPONSE: ERROR" + jsonStructure.error);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return responseObject;
    }

    /**
     * Refreshes the routes table from a GET reply: the table is cleared only when the reply held
     * at least one data item, and rows are inserted only when the table is empty afterwards.
     */
    public void routesGet() {
        try {
            GsonResponse[] jsonStructure;
            jsonStructure = new Gson().fromJson(doGet(), GsonResponse[].class);
            GsonResponse jsonItem = null;
            if (jsonStructure[0] != null) {
                jsonItem = jsonStructure[0];
            }

            ContentValues[] contentValuesArray = new ContentValues[0];
            try {
                if (jsonItem != null) {
                    if (jsonItem.data != null) {
                        contentValuesArray = new ContentValues[jsonItem.data.size()];
                        for (int i = 0; i < jsonItem.data.size(); i++) {
                            //try catch within for loop so that it will continue through the array even if one route fails at toContentValues
                            try {
                                //before utilizing data it is necessary to convert it into ContentValues
                                contentValuesArray[i] = jsonItem.data.get(i).toContentValuesRoutes();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            // The length is that of the data list, not the count of successful conversions, so
            // three items with one failure still clear the table and insert a null slot.
            if (contentValuesArray.length > 0) {
                try {
                    mContext.getContentResolver().delete(RoutesTable.CONTENT_URI, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }

            try (Cursor cursor = mContext.getContentResolver().query(RoutesTable.CONTENT_URI, null, null, null, null)) {
                // If the delete above failed or was skipped, existing rows make this false and
                // nothing is inserted; a reply with null data therefore keeps the old routes.
                if (!cursor.moveToFirst()) {

                    for (int i = 0; i < contentValuesArray.length; i++) {

                        mContext.getContentResolver().insert(RoutesTable.CONTENT_URI, contentValuesArray[i]);
                        Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED: " + i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the reply body, or "" when both transports fail. A non-200 status from request comes
     * back as the status digits and does not reach the fallback, which runs only when request
     * throws (I/O errors, timeouts, or a null parameter value).
     */
    public String doGet() {
        try {

            return request("GET");
        } catch (Exception exeptionInJavaCall) {
            // fall back to the Apache HTTP client
            exeptionInJavaCall.printStackTrace();
            Crashlytics.logException(exeptionInJavaCall);
            String encodedParams = URLEncodedUtils.format(mParams, "utf-8");
            // Changes the field, not a local copy, so mController keeps the query string after
            // this call.
            mController += "?" + encodedParams;
            Slog.d("URL: " + url + mController);
            Slog.d("Controller: " + mController);
            Slog.d("Params: " + encodedParams);
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url + mController);
            // BasicScheme.authenticate builds the same Basic Authorization header that request
            // sets by hand; false marks it as a server header, not a proxy one.
            httpget.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(user, pass), "UTF-8",
                    false));
            HttpResponse response = null;
            try {
                response = httpclient.execute(httpget);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            try {
                // If execute failed, response is still null here, so getEntity throws and the
                // generic catch turns it into "".
                String r = _getResponseBody(response.getEntity());
                Slog.d(mController + " :::::::::::::::::: " + r);

                return r;
            } catch (ParseException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return "";
        }
    }

    /**
     * POST counterpart of doGet, with the same fallback and failure handling; the fallback sends
     * the parameters as a form entity and leaves mController unchanged.
     */
    public String doPost() {
        try {

            return request("POST");
        } catch (Exception exeptionInJavaCall) {
            // fall back to the Apache HTTP client
            exeptionInJavaCall.printStackTrace();
            Crashlytics.logException(exeptionInJavaCall);
            String encodedParams = URLEncodedUtils.format(mParams, "utf-8");
            Slog.d("Params: " + encodedParams);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url + mController);
            try {
                httppost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(user, pass),
                        "UTF-8", false));
                // An encoding failure is logged and the request is still sent, with no body.
                httppost.setEntity(new UrlEncodedFormEntity(mParams));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            HttpResponse response = null;
            try {
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            try {
                String r = _getResponseBody(response.getEntity());
                Slog.d(mController + " :::::::::::::::::: " + r);

                return r;
            } catch (ParseException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return "";
        }
    }

    /**
     * Performs one GET or POST with HttpURLConnection and returns the body on HTTP 200 or the
     * status digits otherwise; I/O, timeout and TLS setup failures are thrown to doGet or doPost.
     */
    public String request(String method) throws IOException, KeyManagementException {

        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // use the platform's default trust managers
        sc.init(null, null, new SecureRandom());
        SSLSocketFactory socketFactory = sc.getSocketFactory();
        // This sets the default for every HttpsURLConnection opened afterwards in the process, not
        // just this request.
        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);

        HttpURLConnection connection = null;
        InputStream is = null;
        String response = null;
        // Build data for POST or GET request
        String dataString = "";
        boolean firstParam = true;
        // Calling length on a null parameter value throws here, before any connection, which sends
        // doGet or doPost into their Apache fallback.
        for (int i = 0; i < mParams.size(); i++) {
            if (!firstParam) {
                dataString += "&";
            }

            if (mParams.get(i).getValue().length() > 0) {
                dataString += mParams.get(i);
            }
            firstParam = false;
        }

        // The local url declared below shadows the field, so the field is read here, before that
        // declaration.
        String url2 = url + mController;
        // Section for Append parameters if GET
        if (method == "GET") {
            // URLEncodedUtils.format keeps every pair, including those with empty values, so
            // [(a,""),(b,"x y")] becomes "a=&b=x+y".
            url2 += "?" + URLEncodedUtils.format(mParams, "utf-8");
            Slog.d("BELLO: " + url2);
        }

        URL url = new URL(url2);
        try {
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod(method);
            // Both limits are 3000 ms; a timeout throws SocketTimeoutException, an IOException,
            // which sends the caller into the fallback, where no timeout is set.
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);

            String userPass = user + ":" + pass;
            // NO_WRAP keeps a line break out of the encoded value, which would otherwise break the
            // header; user "a" and pass "b" give "Basic YTpi". getBytes uses the platform default
            // charset, UTF-8 on Android.
            String basicAuth = "Basic " + new String(Base64.encode(userPass.getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty("Authorization", basicAuth);
            // Send POST request
            if (method == "POST") {
                // A LinkedHashMap keeps the first position of each name but the last value, so
                // [(a,1),(b,2),(a,3)] is sent as "a=3&b=2".
                Map<String, String> params = new LinkedHashMap<>();
                for (int i = 0; i < mParams.size(); i++) {
                    String key = mParams.get(i).getName();
                    String value = mParams.get(i).getValue();
                    dataString += String.valueOf(mParams.get(i)) + "&";
                    params.put(key, value);
                }
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (body.length() != 0)
                        body.append('&');
                    // URLEncoder encodes spaces as '+' and other reserved characters as %XX in
                    // UTF-8, so "a b&c" becomes "a+b%26c".
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    body.append('=');
                    body.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] bytes = body.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                // Opening the output stream connects implicitly, so the connect call below has no
                // further effect for POST.
                connection.getOutputStream().write(bytes);
            }

            connection.connect();
            int responseCode = connection.getResponseCode();

            // Read response
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, including other 2xx codes, yields just the digits
                // such as "404", which the callers' JSON parsing then rejects.
                response = "" + responseCode;
                Log.v("SSP", response);
            } else {
                is = connection.getInputStream();
                if (is != null) {
                    // The limit is 5,000,000 chars, and readStream allocates a buffer of that size
                    // up front, about 10,000,000 bytes.
                    response = readStream(is, 5000000);
                    Log.v("SSP", response);
                }

            }

        } finally {
            // Runs on both success and exception, so the stream and connection are released even
            // when reading fails.
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads up to maxReadSize chars into one buffer and returns them as a string; the reader is
     * not closed here, since request closes the underlying stream.
     */
    private String readStream(InputStream inputStream, int maxReadSize)
    throws IOException {
        Reader reader = null;
        reader = new InputStreamReader(inputStream, "UTF-8");
        char[] rawBuffer = new char[maxReadSize];
        int readSize = 0;
        int readSoFar = 0;
        int percent = 0;
        // readSize starts at 0 and each pass adds the previous read before reading again. Reads of
        // 100, 50 and then -1 give readSoFar 0, 100 and 150, and the loop ends at 150. A body
        // longer than the buffer is cut at maxReadSize.
        while (readSoFar < maxReadSize && readSize != -1) {
            readSoFar += readSize;
            percent = (readSoFar * 100) / maxReadSize;
            readSize = reader.read(rawBuffer, readSoFar, rawBuffer.length - readSoFar);
        }
        if (readSoFar != -1) {
            int amountToCopy = Math.min(readSoFar, maxReadSize);
            // Only the filled prefix becomes the string, so a 150-char body gives 150 chars
            // despite the large buffer.
            String content = new String(rawBuffer, 0, amountToCopy);
            return content;
        } else {
            return null;
        }
    }

    /**
     * Sends a DELETE whose parameters travel as a form body, using only the Apache client; it
     * returns the body or "" on any failure. A malformed url plus mController makes the
     * HttpDeleteWithBody constructor throw outside the try blocks, so that exception reaches the
     * caller.
     */
    public String doDelete() {
        HttpClient httpclient = new DefaultHttpClient();
        // The standard HttpDelete cannot carry an entity, hence the subclass below.
        HttpDeleteWithBody httpdelete = new HttpDeleteWithBody(url + mController);
        try {
            httpdelete.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(user, pass),
                    "UTF-8", false));
            httpdelete.setEntity(new UrlEncodedFormEntity(mParams));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        HttpResponse response = null;
        try {
            // On failure response stays null, and the getEntity call below throws into the generic
            // catch, giving "".
            response = httpclient.execute(httpdelete);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        try {
            //noinspection ConstantConditions
            String r = _getResponseBody(response.getEntity());
            Slog.d(mController + " :::::::::::::::::: " + r);
            return r;
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return "";
    }

    /**
     * Reads the whole entity into a string using the charset from its Content-Type, or ISO-8859-1
     * when none is given. A null entity throws IllegalArgumentException, which the callers'
     * generic catch turns into "".
     */
    private String _getResponseBody(final HttpEntity entity) throws IOException, ParseException {

        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        // getContentLength is -1 when the length is unknown, which passes this check, so a chunked
        // reply is still read in full.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        String charset = getContentCharSet(entity);
        if (charset == null) {
            charset = "ISO-8859-1";
        }
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            char[] tmp = new char[1024];
            int l;
            // Reads in 1024-char chunks until end of stream, appending only the l chars actually
            // read each time.
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            // Closing the reader also closes the entity's input stream, even when a read throws.
            reader.close();
        }
        return buffer.toString();
    }

    /**
     * Returns the charset parameter of the first Content-Type element, e.g. "application/json;
     * charset=utf-8" gives "utf-8", or null when there is no Content-Type or no charset parameter.
     */
    private String getContentCharSet(final HttpEntity entity) throws ParseException {

        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {

            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }

    public class NullX509TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType)
        throws CertificateException {
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType)
        throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public class NullHostNameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            Log.i("RestUtilImpl", "Approving certificate for " + hostname);
            return true;
        }
    }

    /**
     * An entity-enclosing request that reports DELETE as its method, so doDelete can attach a form
     * body that HttpClient will send.
     */
    class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        public static final String METHOD_NAME = "DELETE";

        /**
         * URI.create throws IllegalArgumentException on a malformed string, and doDelete does not
         * catch it.
         */
        public HttpDeleteWithBody(final String uri) {
            super();
            setURI(URI.create(uri));
        }

        public HttpDeleteWithBody(final URI uri) {
            super();
            setURI(uri);
        }

        /**
         * With this constructor a URI must be set through setURI before the request is executed.
         */
        public HttpDeleteWithBody() {
            super();
        }

        /**
         * HttpClient takes the request-line method from here, while the entity handling comes from
         * the base class.
         */
        @Override
        public String getMethod() {
            return METHOD_NAME;
        }
    }

}
