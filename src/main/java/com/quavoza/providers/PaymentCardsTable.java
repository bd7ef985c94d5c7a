/*
 * Column-name constants and the content URI for the saved payment cards table.
 * PaymentCardsTableProvider uses these names as projection columns and callers use them as
 * ContentValues keys.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class PaymentCardsTable implements BaseColumns
{	
	public static final String ID = "id";
	public static final String ROW_ID = "_id";
	public static final String CUSTOMER_ID = "customerId";
	/**
	 * Stored as "gateway_tag" with an underscore, unlike the camel-case names around it.
	 */
	public static final String GATEWAY_TAG = "gateway_tag";
	public static final String AUTHORIZE_NET_PROFILE_ID = "authorizeNetProfileId";
	public static final String NAME_ON_CARD = "nameOnCard";
	public static final String CARD_ID = "cardId";
	public static final String LAST_4_DIGITS = "last4Digits";
	public static final String EXP_MONTH = "expMonth";
	public static final String EXP_YEAR = "expYear";
	public static final String CV2 = "cv2";
	public static final String DATE_ADDED = "dateAdded";

	private PaymentCardsTable(){}

	public static final Uri CONTENT_URI = Uri
		.parse("content://com.quavoza.providers.PaymentCardsTableProvider");
}
