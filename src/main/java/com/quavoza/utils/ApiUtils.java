/*
 * Wraps each remote endpoint in a public method that packs its arguments into name/value pairs and
 * hands them to perform, which starts a new AsyncTask. In the background the task checks
 * connectivity, then picks an API method by HTTP verb and then by controller path. It stores
 * parsed results in instance fields (list, responseObject, orderAddIds, mTransactionTotal) and
 * returns an integer code. On the UI thread, onPostExecute passes that code and those fields to
 * whichever fragment was registered through the setters, and some branches chain a further call.
 * Results travel through shared fields, so one instance should carry one request at a time.
 */
package com.quavoza.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.quavoza.FragmentAccount;
import com.quavoza.FragmentAccountLogin;
import com.quavoza.FragmentAccountUpdateDetails;
import com.quavoza.FragmentBusStations;
import com.quavoza.FragmentBuyBookingSummary;
import com.quavoza.FragmentContact;
import com.quavoza.FragmentPaymentCard;
import com.quavoza.FragmentPaymentCardAdd;
import com.quavoza.FragmentPaymentCards;
import com.quavoza.FragmentResults;
import com.quavoza.FragmentViewJourney;
import com.quavoza.FragmentViewJourneys;
import com.quavoza.MainActivity;
import com.quavoza.Slog;
import com.quavoza.objects.CustomerObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ApiUtils {

	/**
	 * Used for the progress dialog, the connectivity service, every API instance, shared
	 * preferences and CustomerObject. When goToAccount is true, auto login casts it to
	 * MainActivity, so in that case it must be that activity.
	 */
	private Context mContext;
	/**
	 * Created once in the constructor and reused by every task that asks for a loader. It is shown
	 * in onPreExecute and dismissed at the end of onPostExecute.
	 */
	ProgressDialog progDailog;
	ContentValues[] cv;
	/**
	 * Departures parsed in the background for DEPARTURES_GET and handed to fragmentResults
	 * together with responseObject in onPostExecute.
	 */
	List<GsonSuperClass> list;
	/**
	 * Read only in the CUSTOMER_AUTO_LOGIN callback. It chooses between navigating to the account
	 * home and refreshing fragmentAccount.
	 */
	protected boolean goToAccount;

	/**
	 * Each path is passed as the controller and also serves as the routing key in both
	 * doInBackground and onPostExecute. A new endpoint needs a constant, a public method and a
	 * branch in each of those two methods.
	 */
	private static final String FAQ_CATEGORIES_GET = "Faq/GetFaqCategoriesGet";
	private static final String FAQ_ITEMS_GET = "Faq/GetFaqItemsGet";
	private static final String OFFERS_CHECK_VALID = "Offers/GetOffersCheckValid";
	private static final String LOCATIONS_GET = "Locations/Get";
	private static final String DEPARTURES_GET = "Departures/Get";
	private static final String CONTACT_MESSAGE_ADD = "Contact/GetContactMessageAdd";
	private static final String CUSTOMER_LOGIN = "Customer/PostCustomerLogin";
	private static final String CUSTOMER_AUTO_LOGIN = "Customer/PostCustomerAutoLogin";
	private static final String CUSTOMER_GET = "Customer/GetCustomerGet";
	private static final String CUSTOMER_PASSWORD_UPDATE = "Customer/PostCustomerPasswordUpdate";
	private static final String CUSTOMER_UPDATE = "Customer/GetCustomerUpdate";
	private static final String CUSTOMER_REGISTER = "Customer/GetCustomerRegister";
	private static final String ORDERS_GET = "Orders/PostOrdersGet";
	private static final String ORDERS_ADD = "Orders/PostOrdersAdd";
	private static final String ORDERS_PROCESS = "Orders/PostOrdersProcess";
	private static final String ORDERS_ITEMS_GET = "Orders/PostOrdersItemsGet";
	private static final String ORDERS_ITEM_CANCEL = "Orders/PostOrdersItemCancel";
	private static final String PAYMENT_CARDS_GET = "PaymentCards/PostPaymentCardsGet";
	private static final String PAYMENT_CARDS_DELETE = "PaymentCards/DeletePaymentCardsDelete";
	private static final String PAYMENT_CARDS_ADD = "PaymentCards/PostPaymentCardsAdd";
	private static final String PRODUCTS_GET = "Products/GetProductsGet";
	private static final String ORDERS_VALUES_UPDATE = "Orders/PostOrdersValuesUpdate";
	private static final String ORDERS_CANCEL = "Orders/PostOrdersCancel";
	private static final String ORDERS_REWARD_POINTS_SPENT = "Orders/PostOrdersRewardPointSpent";
	private static final String ROUTES_GET = "Routes/Get";

	/**
	 * Holds the result and message of the last call whose API method returns one. When the device
	 * is offline it is set to (-1, "Network not available"). Callbacks that read it after a
	 * JSONException see whatever an earlier call left here.
	 */
	ResponseObject responseObject;
	protected LinearLayout resultsLin;
	protected FragmentResults fragmentResults;
	protected FragmentAccount fragmentAccount;
	protected FragmentAccountLogin fragmentAccountLogin;
	protected FragmentAccountUpdateDetails fragmentAccountUpdateDetails;
	protected FragmentPaymentCards fragmentPaymentCards;
	protected FragmentContact fragmentContact;
	protected FragmentBuyBookingSummary fragmentBuyBookingSummary;
	protected FragmentViewJourneys fragmentViewJourneys;
	protected FragmentViewJourney fragmentViewJourney;
	protected FragmentBusStations fragmentBusStations;
	protected FragmentPaymentCard fragmentPaymentCard;
	protected FragmentPaymentCardAdd fragmentPaymentCardAdd;
	/**
	 * Index 0 holds the order id returned by api.ordersAdd. The ORDERS_ADD callback reads it, so
	 * before any successful add it reads 0.
	 */
	Integer[] orderAddIds = {0};
	/**
	 * Saved by ordersValuesUpdate so that, after the response, the chained ordersGet can name the
	 * same order.
	 */
	int orderValuesUpdateId;
	/**
	 * Set by orderAdd, ordersRewardPointsSpent and ordersValuesUpdate to a value such as
	 * "authorize", "promo" or "rewards". The ORDERS_GET and ORDERS_REWARD_POINTS_SPENT callbacks
	 * read it to pick the next booking-summary step. It persists across calls until overwritten.
	 */
	String mProcessType;
	/**
	 * The float returned by api.ordersRewardPointsSpent. It is passed to step 3 and, unchanged, to
	 * step 4 of authorize after order processing. It stays 0 if no reward-points call has run on
	 * this instance.
	 */
	float mTransactionTotal;
	boolean mProcessOrder = false;
	/**
	 * Each setter registers the fragment that onPostExecute reports to for some controllers. Most
	 * callbacks dereference their fragment without a null check, so the matching setter must run
	 * before the call.
	 */
	public void setFragmentResults(FragmentResults fragmentResults) {
		this.fragmentResults = fragmentResults;
	}
	
	public void setFragmentAccountLogin(FragmentAccountLogin fragmentAccountLogin) {
		this.fragmentAccountLogin = fragmentAccountLogin;
	}
	
	public void setFragmentPaymentCards(FragmentPaymentCards fragmentPaymentCards) {
		this.fragmentPaymentCards = fragmentPaymentCards;
	}
	
	public void setFragmentAccount(FragmentAccount fragmentAccount) {
		this.fragmentAccount = fragmentAccount;
	}
	
	public void setFragmentContact(FragmentContact fragmentContact) {
		this.fragmentContact = fragmentContact;
	}
	
	public void setFragmentBuyBookingSummary(FragmentBuyBookingSummary fragmentBuyBookingSummary) {
		this.fragmentBuyBookingSummary = fragmentBuyBookingSummary;
	}
	
	public void setFragmentPaymentCard(FragmentPaymentCard fragmentPaymentCard) {
		this.fragmentPaymentCard = fragmentPaymentCard;
	}
	
	public void setFragmentViewJourneys(FragmentViewJourneys fragmentViewJourneys) {
		this.fragmentViewJourneys = fragmentViewJourneys;
	}
	
	public void setFragmentPaymentCardAdd(FragmentPaymentCardAdd fragmentPaymentCardAdd) {
		this.fragmentPaymentCardAdd = fragmentPaymentCardAdd;
	}
	
	public void setFragmentViewJourney(FragmentViewJourney fragmentViewJourney) {
		this.fragmentViewJourney = fragmentViewJourney;
	}
	
	public void setFragmentBusStations(FragmentBusStations fragmentBusStations) {
		this.fragmentBusStations = fragmentBusStations;
	}
	
	public void setFragmentAccountUpdateDetails(FragmentAccountUpdateDetails fragmentAccountUpdateDetails) {
		this.fragmentAccountUpdateDetails = fragmentAccountUpdateDetails;
	}
	
	/**
	 * Constructor for calling without going to the account page
	 * @param context
	 */
	public ApiUtils(Context context) {
		// Delegates with goToAccount false, so a successful auto login refreshes fragmentAccount
		// instead of navigating.
		this(context, false);
	}
	
	/**
	 * Constructor - specific constructor for issuing Calls to API Web Service.
	 * 
	 * @param context
	 *            Context
	 * @param goToAccount
	 * 			  If true, the user is directed to the main account page after auto login
	 */
	public ApiUtils(Context context, boolean goToAccount) {
		mContext = context;
		this.goToAccount = goToAccount;
		// The dialog is built eagerly from mContext, so the context must be able to host a dialog
		// even if no request ever shows it.
		progDailog = new ProgressDialog(mContext);
	}

	/********************** PUBLIC CALLS TO PERFORM METHOD ************************************/
	
	public void locationsGet(boolean getAllStations) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// String.valueOf sends "true" or "false" here. Other flags in this class are sent as "1"
		// or "0". The callback reaches fragmentBusStations only if one was registered.
		nameValuePairs.add(new BasicNameValuePair("getAllStations", String.valueOf(getAllStations)));
		perform("GET", LOCATIONS_GET, nameValuePairs);
	}

	/**
	 * departures get
	 * 
	 * @param originId
	 *            int
	 * @param destinationId
	 *            int
	 * @param departureDate
	 *            string
	 * @param nbAdults
	 *            int
	 * @param returnDate
	 *            String
	 * @param displayAll
	 *            boolean
	 */
	public void departuresGet(int originId, int destinationId, String departureDate, 
			int nbAdults, String returnDate, boolean displayAll) {

		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("origin_id", String.valueOf(originId)));
		nameValuePairs.add(new BasicNameValuePair("destination_id", String
				.valueOf(destinationId)));
		nameValuePairs.add(new BasicNameValuePair("departure_date", departureDate));
		nameValuePairs.add(new BasicNameValuePair("nb_adults", String.valueOf(nbAdults)));
		nameValuePairs.add(new BasicNameValuePair("return_date", returnDate));
		// The display flag is encoded as "1" or "0", not as a Java boolean string.
		nameValuePairs.add(new BasicNameValuePair("display_all", displayAll?"1":"0"));
		// Runs without a loader. The callback passes list and the synthetic (0, "OK") response to
		// fragmentResults, which must be set.
		perform("GET", DEPARTURES_GET, nameValuePairs);
	}

	public void contactMessageAdd(int category, String firstName, String lastName,
			String emailAddress, String comments) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("category", String.valueOf(category)));
		nameValuePairs.add(new BasicNameValuePair("first_name", firstName));
		nameValuePairs.add(new BasicNameValuePair("last_name", lastName));
		nameValuePairs.add(new BasicNameValuePair("email_address", emailAddress));
		nameValuePairs.add(new BasicNameValuePair("comments", comments));
		// api.contactMessageAdd supplies the code. In the callback a 0 calls showConfirmation, and
		// any other value, including -1 offline or -2 on a parse error, calls showMessageNotSent.
		perform("GET", CONTACT_MESSAGE_ADD, nameValuePairs);
	}

	public void customerLogin(String emailAddress, String password) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email_address", emailAddress));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		// Shows a loader. On success the callback chains customerGet with the stored customer id,
		// so the login flow ends in the CUSTOMER_GET callback.
		perform("POST", CUSTOMER_LOGIN, nameValuePairs, true);
	}

	public void customerAutoLogin(String emailAddress, int customerId, String loginSession) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email_address", emailAddress));
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("login_session", loginSession));

		Slog.d("login session passed");
		// The background step always returns 0 for auto login. The callback judges success from
		// AppUtils.checkLogin instead.
		perform("POST", CUSTOMER_AUTO_LOGIN, nameValuePairs);
	}
	
	public void customerGet(int customerId, boolean getPaymentCards) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		// When the payment-card flag is "1", the server is asked to include payment cards.
		nameValuePairs.add(new BasicNameValuePair("get_payment_cards", getPaymentCards ? "1" : "0"));
		// The callback reports to the first registered fragment, in this order: fragmentAccount,
		// then fragmentAccountLogin, then fragmentBuyBookingSummary.
		perform("GET", CUSTOMER_GET, nameValuePairs); 
	}

	public void customerRegister(String emailAddress, String billingTitle, String billingFirstName, String billingLastName, 
			String billingAddressLine1, String billingAddressLine3, String billingCountry, 
			String billingPostCode, String billingTelephone, String password, 
			String billingCompany, String billingAddressLine2, String billingAddressLine4, String marketingOptIn, String language) {
		
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("emailAddress", emailAddress));
		nameValuePairs.add(new BasicNameValuePair("billingTitle", billingTitle));
		nameValuePairs.add(new BasicNameValuePair("billingFirstName", billingFirstName));
		nameValuePairs.add(new BasicNameValuePair("billingLastName", billingLastName));
		nameValuePairs.add(new BasicNameValuePair("billingAddressLine1", billingAddressLine1));
		nameValuePairs.add(new BasicNameValuePair("billingAddressLine3", billingAddressLine3));
		nameValuePairs.add(new BasicNameValuePair("billingCountry", billingCountry));
		nameValuePairs.add(new BasicNameValuePair("billingPostCode", billingPostCode));
		nameValuePairs.add(new BasicNameValuePair("billingTelephone", billingTelephone));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("billingCompany", billingCompany));
		nameValuePairs.add(new BasicNameValuePair("billingAddressLine2", billingAddressLine2));
		nameValuePairs.add(new BasicNameValuePair("billingAddressLine4", billingAddressLine4));
		nameValuePairs.add(new BasicNameValuePair("marketingOptIn", marketingOptIn));
		nameValuePairs.add(new BasicNameValuePair("language", language));
		// Sent as POST. The code comes from responseObject.result, and the callback hands
		// responseObject to fragmentAccountUpdateDetails.afterSave.
		perform("POST", CUSTOMER_REGISTER, nameValuePairs);
	}
	
	public void customerUpdate(int customerId, String emailAddress, String billingTitle, String billingFirstName, String billingLastName, 
			String billingAddressLine1, String billingAddressLine3, String billingCountry, 
			String billingPostCode, String billingTelephone, 
			String billingCompany, String billingAddressLine2, String billingAddressLine4, 
			String marketingOptIn, String language) {
		
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("emailAddress", emailAddress));
		nameValuePairs.add(new BasicNameValuePair("billingTitle", billingTitle));
		nameValuePairs.add(new BasicNameValuePair("billingFirstName", billingFirstName));
		nameValuePairs.add(new BasicNameValuePair("billingLastName", billingLastName));
		nameValuePairs.add(new BasicNameValuePair("billingAddressLine1", billingAddressLine1));
		nameValuePairs.add(new BasicNameValuePair("billingAddressLine3", billingAddressLine3));
		nameValuePairs.add(new BasicNameValuePair("billingCountry", billingCountry));
		nameValuePairs.add(new BasicNameValuePair("billingPostCode", billingPostCode));
		nameValuePairs.add(new BasicNameValuePair("billingTelephone", billingTelephone));
		nameValuePairs.add(new BasicNameValuePair("billingCompany", billingCompany));
		nameValuePairs.add(new BasicNameValuePair("billingAddressLine2", billingAddressLine2));
		nameValuePairs.add(new BasicNameValuePair("billingAddressLine4", billingAddressLine4));
		nameValuePairs.add(new BasicNameValuePair("marketingOptIn", marketingOptIn));
		nameValuePairs.add(new BasicNameValuePair("language", language));
		// Sent as GET. It takes its result from responseObject and reports to the same afterSave
		// callback as registration.
		perform("GET", CUSTOMER_UPDATE, nameValuePairs);
	}
	
	public void customerPasswordUpdate(String customerId, String password, String oldPassword) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// The customer id arrives here already as a string and is passed through unchanged.
		nameValuePairs.add(new BasicNameValuePair("customer_id", customerId));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("old_password", oldPassword));
		// This controller has no branch of its own. It falls through to the generic api.doPost
		// with a result of 0, and onPostExecute notifies no fragment for it.
		perform("POST", CUSTOMER_PASSWORD_UPDATE, nameValuePairs);
	}

	public void ordersGet(int customerId, String orderId, String orderOrderByDesc) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("order_id", orderId));
		nameValuePairs.add(new BasicNameValuePair("order_orderBy_desc", orderOrderByDesc));

		// api.ordersGet supplies the code. The callback sends it to a booking-summary step chosen
		// by mProcessType or, when no booking summary is registered, to fragmentViewJourney.
		perform("POST", ORDERS_GET, nameValuePairs);
	}

	public void orderItemsGet(int customerId, String orderStatusCode,
			String orderItemStatusCode, String orderItemTravelStatusCode, String orderOrderByDesc) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("order_status_code", orderStatusCode));
		nameValuePairs.add(new BasicNameValuePair("order_item_status_code", orderItemStatusCode));
		nameValuePairs.add(new BasicNameValuePair("order_orderBy_desc", orderOrderByDesc));
		// The callback shows the items on fragmentViewJourneys unless the current task reports
		// itself cancelled.
		perform("POST", ORDERS_ITEMS_GET, nameValuePairs);
	}

	public void orderAdd(String departureIds, String startStationIds, String endStationIds, 
			int nbAdults, int customerId, String travelerFirstName, String travelerLastName, int nbAdultsWheelchair, int offerId, String platform, String processType,
			String ticketFormat) {
		// Stored before the request so that the ORDERS_GET chained by the add callback knows which
		// flow it belongs to.
		mProcessType = processType;
		Slog.d("departure_ids:***************************** "+departureIds);
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("departure_ids", departureIds));
		nameValuePairs.add(new BasicNameValuePair("startStation_ids", startStationIds));
		nameValuePairs.add(new BasicNameValuePair("endStation_ids", endStationIds));
		nameValuePairs.add(new BasicNameValuePair("nb_adults", String.valueOf(nbAdults)));
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("traveler_first_name", travelerFirstName));
		nameValuePairs.add(new BasicNameValuePair("traveler_last_name", travelerLastName));
		nameValuePairs.add(new BasicNameValuePair("nb_adultsWheelchair", String.valueOf(nbAdultsWheelchair)));
		nameValuePairs.add(new BasicNameValuePair("offer_id", String.valueOf(offerId)));
		nameValuePairs.add(new BasicNameValuePair("platform", platform));
		nameValuePairs.add(new BasicNameValuePair("ticket_type", ticketFormat));
		
		// On completion the callback gives orderAddIds[0] to fragmentBuyBookingSummary.setOrderId.
		// It then calls ordersGet for that order with "1" as the descending flag.
		perform("POST", ORDERS_ADD, nameValuePairs, true);
	}
	
	/**
	 * Final call to process the order
	 * @param customerId
	 * @param orderId
	 * @param orderTotal
	 * @param cardItemId
	 * @param emailConfirmation
	 */
	public void orderProcess(int customerId, int orderId, float orderTotal, String cardItemId, String emailConfirmation) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));
		nameValuePairs.add(new BasicNameValuePair("card_item_id", cardItemId));
		nameValuePairs.add(new BasicNameValuePair("order_total", String.valueOf(orderTotal)));
		nameValuePairs.add(new BasicNameValuePair("email_confirmation", emailConfirmation));
		// The background step forces the result to 0 and keeps the server outcome in
		// responseObject. The callback calls authorize step 4 with mTransactionTotal from any
		// earlier reward-points call.
		perform("POST", ORDERS_PROCESS, nameValuePairs, true);
	}

	public void ordersItemCancel(float totalRefund, int customerId, int orderId, int orderItemId) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("total_refund", String.valueOf(totalRefund)));
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));
		nameValuePairs.add(new BasicNameValuePair("order_item_id", String.valueOf(orderItemId)));
		// The callback passes responseObject to fragmentViewJourney.cancelCallback, which must be
		// registered.
		perform("POST", ORDERS_ITEM_CANCEL, nameValuePairs, true);
	}
	
	public void paymentCardsGet(int customerId) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		// api.paymentCardsGet supplies the code. The list is displayed only if the current task
		// was not cancelled.
		perform("POST", PAYMENT_CARDS_GET, nameValuePairs);
	}
	
	public void paymentCardDelete(int customerId, int itemId) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("item_id", String.valueOf(itemId)));
		
		// In doInBackground, "DELETE" lands in the final branch, and every verb other than GET or
		// POST calls paymentCardDelete whatever the controller is.
		perform("DELETE", PAYMENT_CARDS_DELETE, nameValuePairs); 
	}
	
	public void paymentCardAdd(int customerId, String cardHolderName, String cardNumber, String cardExpMonth, String cardExpYear, String cv2) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("card_number", cardNumber));
		nameValuePairs.add(new BasicNameValuePair("card_holder_name", cardHolderName));
		nameValuePairs.add(new BasicNameValuePair("card_exp_month", cardExpMonth));
		nameValuePairs.add(new BasicNameValuePair("card_exp_year", cardExpYear));
		nameValuePairs.add(new BasicNameValuePair("cv2", cv2));
		
		// The callback passes responseObject from api.paymentCardAdd to
		// fragmentPaymentCardAdd.cardAdded.
		perform("POST", PAYMENT_CARDS_ADD, nameValuePairs); 
		
	}
	
	public void productsGet() {
		// Uses the empty-list overload. This controller has no GET branch, so the task returns 0
		// without calling the API, and no callback is routed.
		perform("GET", PRODUCTS_GET);
	}
	
	public void faqItemsGet(int faqCategoryId) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// FAQ_ITEMS_GET runs api.faqItemsGet and returns 0. onPostExecute has no branch for it, so
		// no fragment is notified.
		perform("GET", FAQ_ITEMS_GET, nameValuePairs);
	}
	
	public void faqCategoriesGet() {
		perform("GET", FAQ_CATEGORIES_GET);
	}
	
	public void offersCheckValid(String offerCode) {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("offer_code", offerCode));
		// Shows a loader. The callback hands responseObject to promoCodeApply as step 2.
		perform("GET", OFFERS_CHECK_VALID, nameValuePairs, true);
	}
	
	/**
	 * Rewards point details
	 * @param customerId
	 * @param orderId
	 * @param rewardPointsSpent
	 */
	public void ordersRewardPointsSpent(int customerId, int orderId, int rewardPointsSpent, int offerId, String processType) {
		// Only "authorize" or "rewards" lead to a callback step. Any other value ends the flow
		// silently after the response.
		mProcessType = processType;
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));
		nameValuePairs.add(new BasicNameValuePair("reward_points_spent", String.valueOf(rewardPointsSpent)));
		nameValuePairs.add(new BasicNameValuePair("offer_id", String.valueOf(offerId)));
		// The background step stores the float returned by the API in mTransactionTotal and
		// reports 0 as the result.
		perform("POST", ORDERS_REWARD_POINTS_SPENT, nameValuePairs, true);
	}
	
	public void ordersValuesUpdate(int customerId, int orderId, int offerId, String processType) {
		mProcessType = processType;
		// Remembered so that a successful update can re-fetch this order without the caller
		// passing its id again.
		orderValuesUpdateId = orderId;
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
		nameValuePairs.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));
		nameValuePairs.add(new BasicNameValuePair("Offer_id", String.valueOf(offerId)));
		// Only a result of 0 chains ordersGet. For example, order 57 updated with a result of 0
		// leads to ordersGet(customerId, "57", "1"). Any other result only dismisses the loader.
		perform("POST", ORDERS_VALUES_UPDATE, nameValuePairs, true);
	}
	
	public void routesGet() {
		// api.routesGet runs in the background with a fixed result of 0. No callback branch exists
		// for it.
		perform("GET", ROUTES_GET);
	}

	/********************** PRIVATE ASYNC TASK ***************************************/

	public void perform(String type, String controller) {
		// All shorter overloads funnel into the four-argument form, supplying an empty list and no
		// loader unless told otherwise.
		perform(type, controller, new ArrayList<NameValuePair>(), false);
	}

	public void perform(String type, String controller, boolean loading) {
		perform(type, controller, new ArrayList<NameValuePair>(), loading);
	}

	public void perform(String type, String controller, List<NameValuePair> nameValuePairs) {
		perform(type, controller, nameValuePairs, false);
	}

	/**
	 * 
	 * @param type
	 *            String - POST, GET or DELETE
	 * @param controller
	 *            String
	 * @param nameValuePairs
	 *            List<NameValuePair>
	 * @param loading
	 *            boolean - show a loader
	 */
	public void perform(String type, String controller, List<NameValuePair> nameValuePairs,
			boolean loading) {
		try {
			// Each call builds a fresh task and replaces the stored reference, so cancel and the
			// isCancelled checks only see the latest request. The 0L argument is never read by
			// doInBackground.
			task = new taskDoSomething(type, controller, nameValuePairs, loading);
			task.execute(0L);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns true whenever getActiveNetworkInfo yields any entry. When it returns false,
		// doInBackground skips the request entirely and leaves the result at -1.
		return activeNetworkInfo != null;
	}

	/**
	 * Holds the most recently started task. Both cancel and the cancelled checks in onPostExecute
	 * read this field rather than the task that is finishing.
	 */
	private taskDoSomething task;
	
	public void cancel() {
		// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no fragment
		// callback runs for that request.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true); // interrupt the running request
		}
		Slog.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ CANCEL TASK");
	}

	/**
	 * Each instance handles one request. It captures the verb, controller, parameters and loader
	 * flag, and owns an API object bound to them.
	 */
	private class taskDoSomething extends AsyncTask<Long, Integer, Integer> {

		API api;
		boolean successful = false;
		String type;
		String controller;
		List<NameValuePair> params;
		boolean showLoadingDialog;

		public taskDoSomething(String type, String controller, List<NameValuePair> nameValuePairs,
				boolean loading) {
			this.type = type;
			this.controller = controller;
			params = nameValuePairs;
			showLoadingDialog = loading;
			// The API object is created on the calling thread with the controller and parameters.
			// All network work happens later in doInBackground.
			api = new API(mContext, controller, nameValuePairs);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background step, and only when the caller asked for
			// a loader. Making the dialog cancelable lets the user close it, which does not stop
			// the task.
			if (showLoadingDialog) {
				progDailog.setMessage("Loading...");
				progDailog.setIndeterminate(false);
				progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDailog.setCancelable(true);
				progDailog.show();
			}
		}

		@Override
		protected Integer doInBackground(Long... urls) {
			// Result codes: -1 means no network, -2 means a JSONException while handling the
			// response, and otherwise the value is 0 or what the chosen API method returned.
			int returnInt = -1;
			if (isNetworkAvailable()) {

				// Dispatch is by verb first, then by controller. A controller sent with a verb
				// whose branch does not list it falls into that branch's final else.
				if (("GET").equals(type)) {
					try {
						if (LOCATIONS_GET.equals(controller)) {
							api.constructLocations();
							returnInt = 0;
						} else if(CONTACT_MESSAGE_ADD.equals(controller)) {
							returnInt = api.contactMessageAdd();
						} else if(CUSTOMER_GET.equals(controller)) {
							api.customerGet();
							returnInt = 0;
						} else if(CUSTOMER_UPDATE.equals(controller)) {
							responseObject = api.customerUpdate();
							returnInt = responseObject.result;
						} else if (DEPARTURES_GET.equals(controller)) {
							list = api.constructDepartures();
							// A fixed success response is stored so that displayDepartures always
							// receives a non-null object on this path.
							responseObject = new ResponseObject(0, "OK");
							returnInt = 0;
						} else if(FAQ_CATEGORIES_GET.equals(controller)) {
							api.faqCategoriesGet();
							returnInt = 0;
						} else if(FAQ_ITEMS_GET.equals(controller)) {
							api.faqItemsGet();
							returnInt = 0;
						} else if(OFFERS_CHECK_VALID.equals(controller)) {
							responseObject = api.offersCheckValid();
							returnInt = responseObject.result;
						} else if(ROUTES_GET.equals(controller)) {
							api.routesGet();
							returnInt = 0;
						} else {
							// Unlisted GET controllers, such as PRODUCTS_GET, make no API call
							// here and report 0.
							returnInt = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Crashlytics.logException(e);
						returnInt = -2;
					}
				} else if (("POST").equals(type)) {
					try {
						if (CUSTOMER_AUTO_LOGIN.equals(controller)) {
							api.customerAutoLogin();
							returnInt = 0;
						} else if (CUSTOMER_LOGIN.equals(controller)) {
							responseObject = api.customerLogin();
							returnInt = responseObject.result;
						} else if (CUSTOMER_REGISTER.equals(controller)) {
							responseObject = api.customerRegister();
							returnInt = responseObject.result;
						} else if (PAYMENT_CARDS_ADD.equals(controller)) {
							responseObject = api.paymentCardAdd();
							returnInt = responseObject.result;
						} else if (ORDERS_GET.equals(controller)) {
							returnInt = api.ordersGet();
						} else if (ORDERS_ITEMS_GET.equals(controller)) {
							returnInt = api.orderItemsGet();
						} else if (ORDERS_ADD.equals(controller)) {
							// The returned array replaces orderAddIds, and its first element
							// becomes the order id used by the callback.
							orderAddIds = api.ordersAdd();
							returnInt = 0;
						} else if (PAYMENT_CARDS_GET.equals(controller)) {
							returnInt = api.paymentCardsGet();
						} else if(ORDERS_ITEM_CANCEL.equals(controller)) {
							responseObject = api.ordersItemCancel();
							returnInt = responseObject.result;
						} else if(ORDERS_VALUES_UPDATE.equals(controller)) {
							returnInt = api.ordersValuesUpdate();
						} else if(ORDERS_REWARD_POINTS_SPENT.equals(controller)) {
							mTransactionTotal = api.ordersRewardPointsSpent();
							returnInt = 0;
						} else if(ORDERS_PROCESS.equals(controller)) {
							responseObject = api.ordersProcess();
							// The result is always 0 for order processing. Callers must inspect
							// responseObject for the outcome.
							returnInt = 0;
						} else {
							returnInt = 0;
							// The fallback for POST controllers without their own branch, such as
							// the password update: a generic api.doPost with a result of 0.
							api.doPost(); 
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Crashlytics.logException(e);
						returnInt = -2;
					}					
				} else {
					try {
						// Reached for every verb other than GET or POST. The code comes straight
						// from paymentCardDelete.
						returnInt = api.paymentCardDelete();
					} catch (JSONException e) {
						e.printStackTrace();
						Crashlytics.logException(e);
						returnInt = -2;
					}
				}
				
			} else {
				Slog.d("~~ Network not available"); 
				// The code stays at -1, and this response is what login and other responseObject
				// readers receive when offline.
				responseObject = new ResponseObject(-1, "Network not available");
			}
			Slog.d("~~ returnInt " + returnInt); 
			return returnInt;

		}

		/**
		 * FOR CALLBACK DOING STUFF WITH THE RETURN VALUE
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// AppUtils is used only by the two login branches, to check whether a login is stored.
			AppUtils au = new AppUtils(mContext);
			Slog.d("~~ onPostExecute " + result); 
			// Runs on the UI thread and branches on the controller alone. Only the bus stations,
			// customer get, login failure and orders get branches guard against an unregistered
			// fragment.
			if (LOCATIONS_GET.equals(controller)) {
				if(fragmentBusStations != null) {
					fragmentBusStations.displayBusStations(result);
				}
			} else if (CONTACT_MESSAGE_ADD.equals(controller)) {
				if (result != 0) {
					fragmentContact.showMessageNotSent();
				} else {
					fragmentContact.showConfirmation();
				}
			} else if (DEPARTURES_GET.equals(controller)) {
				fragmentResults.displayDepartures(list, responseObject);
			} else if(CUSTOMER_AUTO_LOGIN.equals(controller)) {
				// The auto-login result is always 0, so success depends on checkLogin. When
				// checkLogin is false, nothing further happens.
				if(au.checkLogin()) {
					if(goToAccount) {
						((MainActivity)mContext).moveToAccountHome(false);
					} else {
						fragmentAccount.getCustomerDetails();
					}
				}
			} else if(PAYMENT_CARDS_GET.equals(controller)) {
				// Checks the field task, which is the latest task started on this instance.
				if(!task.isCancelled()) {
					fragmentPaymentCards.displayPaymentCards();
				}
			} else if(CUSTOMER_GET.equals(controller)) {
				// Only the first registered fragment, in this order, receives the customer-details
				// callback.
				if(fragmentAccount != null) {
					fragmentAccount.populateCustomerAddress();
				} else if(fragmentAccountLogin != null){
					fragmentAccountLogin.loginCallback(responseObject);
				} else if(fragmentBuyBookingSummary != null) {
					fragmentBuyBookingSummary.getCustomerDetailsCallback();
				}
			} else if(CUSTOMER_LOGIN.equals(controller)) {
				// Success needs both a non-negative code and a stored login. Offline gives -1, so
				// the else branch passes (-1, "Network not available") to loginCallback. On
				// success the customer id is read from "MyPrefsFile", defaulting to 1 when absent,
				// and customerGet runs with payment cards included.
				if(result >= 0 && au.checkLogin()) {
					SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
					int id = settings.getInt("id", 1);
					customerGet(id, true);
					Slog.d("APIU LOGGED IN");
				} else {
					Slog.d("APIU NOT LOGGED IN");
					if(null != fragmentAccountLogin) fragmentAccountLogin.loginCallback(responseObject);
				}
			} else if(OFFERS_CHECK_VALID.equals(controller)) {
				fragmentBuyBookingSummary.promoCodeApply(responseObject, 2);
			} else if(ORDERS_ADD.equals(controller)) {
				// Chains from the add to a re-fetch of the new order, using the customer id from a
				// fresh CustomerObject and "1" for the descending flag.
				fragmentBuyBookingSummary.setOrderId(orderAddIds[0]);
				
				CustomerObject co = new CustomerObject(mContext, true);
				ordersGet(co.getCustomerId(), String.valueOf(orderAddIds[0]), "1");
			} else if(ORDERS_GET.equals(controller)) {
				// mProcessType still holds the value set by orderAdd, ordersValuesUpdate or
				// ordersRewardPointsSpent, whichever ran last on this instance.
				Slog.d("1. apiu ORDERS GET process type: " + mProcessType);
				if(null != fragmentBuyBookingSummary) {
					Slog.d("apiu ORDERS GET booking summary");
					if("authorize".equals(mProcessType)) {
						Slog.d("appiu step 2 after orders get");
						// The second argument is the step number this class passes to the booking
						// summary: 2 here, 3 after reward points and 4 after processing.
						fragmentBuyBookingSummary.authorize(result, 2, 0, null);
					} else if("promo".equals(mProcessType)) {
						fragmentBuyBookingSummary.refreshDetails();
					} else if("rewards".equals(mProcessType)) {
						fragmentBuyBookingSummary.rewardPointsApply(result, 2, 0);
					} else {
						fragmentBuyBookingSummary.refreshDetails();
					}
				} else if(null != fragmentViewJourney) {
					Slog.d("apiu ORDERS GET process view journeys not null");
					fragmentViewJourney.orderGetCallback(result);
				}
			} else if(PAYMENT_CARDS_DELETE.equals(controller)) {
				fragmentPaymentCard.cardDeleted(result);
			} else if(ORDERS_ITEMS_GET.equals(controller)) {
				if(!task.isCancelled()) {
					fragmentViewJourneys.displayDepartures(null, null, result);
				}
			} else if(PAYMENT_CARDS_ADD.equals(controller)) {
				fragmentPaymentCardAdd.cardAdded(responseObject);
			} else if(ORDERS_ITEM_CANCEL.equals(controller)) {
				fragmentViewJourney.cancelCallback(responseObject);
			} else if(ORDERS_VALUES_UPDATE.equals(controller)) {
				// Only a result of 0 triggers the re-fetch that carries the flow on through the
				// ORDERS_GET branch.
				if(result == 0) {
					CustomerObject co = new CustomerObject(mContext, true);
					ordersGet(co.getCustomerId(), String.valueOf(orderValuesUpdateId), "1");
				}
			} else if(ORDERS_REWARD_POINTS_SPENT.equals(controller)) {
				Slog.d("apiu rps process type: " + mProcessType);
				// Process types other than "authorize" and "rewards" lead to no call at this step.
				if("authorize".equals(mProcessType)) {
					fragmentBuyBookingSummary.authorize(result, 3, mTransactionTotal, null);
				} else if("rewards".equals(mProcessType)) {
					fragmentBuyBookingSummary.rewardPointsApply(result, 3, mTransactionTotal);
				}
			} else if(ORDERS_PROCESS.equals(controller)) {
				// Passes the code, which is always 0, the last reward-points total and the server
				// response to the final authorize step.
				fragmentBuyBookingSummary.authorize(result, 4, mTransactionTotal, responseObject);
			} else if(CUSTOMER_REGISTER.equals(controller)) {
				fragmentAccountUpdateDetails.afterSave(responseObject);
			} else if(CUSTOMER_UPDATE.equals(controller)) {
				fragmentAccountUpdateDetails.afterSave(responseObject);
			}
			// Dismissed after routing. The chained customerGet and ordersGet calls start without a
			// loader, so the dialog closes even though the flow continues.
			if (showLoadingDialog) {
				progDailog.dismiss();
			}
			
		}
	}
}
