/*
 * Column-name constants and the content URI for the order item price options table.
 * OrderItemsPriceOptionsTableProvider builds its projection map from these constants, so renaming
 * one changes which columns queries may request.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class OrderItemsPriceOptionsTable implements BaseColumns
{
	public static final String ORDER_ITEM_ID = "orderItemId";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String CATEGORY = "category";
	public static final String PRICE = "price";
	public static final String TAX = "tax";
	public static final String SERVICE_CHARGE = "serviceCharge";
	public static final String LISTING_ORDER = "listingOrder";
	public static final String REFUNDABLE = "refundable";
	public static final String SCHEDULE_ITEM_ID = "scheduleItemId";
	public static final String DESCRIPTION = "description";
	public static final String CANCEL_DESCRIPTION = "cancelDescription";
	
	private OrderItemsPriceOptionsTable(){}

	/**
	 * Built from the provider's AUTHORITY instead of a copied string, so the URI and the provider
	 * cannot drift apart.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
		+ OrderItemsPriceOptionsTableProvider.AUTHORITY);
}
