/*
 * Column-name constants and the content URI for the orders table, with one row per order carrying
 * status, payment, totals, offer, affiliate and customer contact fields. OrdersTableProvider's
 * projection map is built from these names. Keys in ContentValues given to insert or update must
 * use the same names, because the provider hands the values straight to SQLite.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class OrdersTable implements BaseColumns
{
	public static final String ID = "id";
	/**
	 * Matches BaseColumns._ID, the column Android cursor adapters look up. ID is a separate column
	 * holding its own value.
	 */
	public static final String ROW_ID = "_id";
	public static final String ORDER_ID_LEGACY = "orderIdLegacy";
	public static final String BILLING_ADDRESS_ID = "billingAddressId";
	public static final String CURRENCY = "currency";
	public static final String ORDER_STATUS = "orderStatus";
	public static final String ORDER_STATUS_DESC = "orderStatusDesc";
	public static final String PAYMENT_AUTHORISED = "paymentAuthorised";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String COUNTRY_DETECTED = "countryDetected";
	public static final String CUSTOMER_LANGUAGE = "customerLanguage";
	public static final String IP_ADDRESS = "ipAddress";
	public static final String TRANSACTION_TOTAL = "transactionTotal";
	public static final String TRANSACTION_TOTAL_DISCOUNT = "transactionTotalDiscount";
	public static final String REWARD_POINTS_EARNED = "rewardPointsEarned";
	public static final String REWARD_POINTS_SPENT = "rewardPointsSpent";
	public static final String OFFER_ID = "offerId";
	public static final String OFFER_CODE = "offerCode";
	public static final String AFFILIATE_ID = "affiliateId";
	public static final String AFFILIATE_ID_REF = "affiliateIdRef";
	public static final String ORDER_DATE = "orderDate";
	public static final String TITLE = "title";
	public static final String TITLE_FULL = "titleFull";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String FULL_NAME = "fullName";
	public static final String EMAIL_ADDRESS = "emailAddress";
	public static final String COUNTRY = "country";
	public static final String COUNTRY_NAME = "countryName";
	public static final String TEL_NUM = "telNum";
	public static final String TRAVELER_NAME = "travelerName";
	public static final String ORDER_FEE = "orderFee";
	public static final String ITEMS_FEES_VALUE = "itemsFeesValue";
	public static final String BOOKING_FEES_TOTAL = "bookingFeesTotal";

	/**
	 * Private, so the class serves only as a holder of constants.
	 */
	private OrdersTable()
	{
	}

	/**
	 * A literal authority that must equal OrdersTableProvider.AUTHORITY. Insert appends row IDs to
	 * it, so row 3 becomes this URI followed by /3.
	 */
	public static final Uri CONTENT_URI = Uri
		.parse("content://com.quavoza.providers.OrdersTableProvider");
}
