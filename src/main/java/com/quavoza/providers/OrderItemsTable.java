/*
 * Column-name constants and the content URI for the order items table, whose rows carry an order
 * ID, product ID, quantities, prices, and schedule and station fields. OrderItemsTableProvider
 * whitelists exactly these names for queries.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class OrderItemsTable implements BaseColumns
{
	public static final String ID = "id";
	/**
	 * Matches BaseColumns._ID. ID is a separate column with its own value.
	 */
	public static final String ROW_ID = "_id";
	public static final String ORDER_ID = "orderId";
	public static final String PRODUCT_ID = "productId";
	public static final String ITEM_QUANTITY = "itemQuantity";
	public static final String ITEM_QUANTITY_WHEELCHAIR = "itemQuantityWheelchair";
	public static final String ITEM_PRICE_NORMAL = "itemPriceNormal";
	public static final String ITEM_DISCOUNT_PERCENT = "itemDiscountPercent";
	public static final String ITEM_PRICE = "itemPrice";
	public static final String ITEM_DISCOUNT_TOTAL = "itemDiscountTotal";
	public static final String ITEM_TOTAL = "itemTotal";
	public static final String ITEM_CURRENCY = "itemCurrency";
	public static final String DATED = "dated";
	public static final String SCHEDULE_ITEM_ID = "scheduleItemId";
	/**
	 * The stored column is "scheduledDateTime", with a d the constant's name lacks, so code must
	 * use the constant rather than a name spelled from it.
	 */
	public static final String SCHEDULE_DATE_TIME = "scheduledDateTime";
	public static final String DEPART_STATION_ID = "departStationId";
	public static final String ARRIVE_STATION_ID = "arriveStationId";
	public static final String PRODUCT_TITLE_EN = "productTitleEn";
	public static final String PRODUCT_CODE = "productCode";
	public static final String MAX_QTY_SELECTABLE = "maxQtySelectable";
	public static final String DEPART_STATION_NAME = "departStationName";
	public static final String DEPART_STATION_NAME_FULL = "departStationNameFull";
	public static final String ARRIVE_STATION_NAME = "arriveStationName";
	public static final String ARRIVE_STATION_NAME_FULL = "arriveStationNameFull";
	public static final String ORDER_STATUS = "orderStatus";
	public static final String ORDER_STATUS_DESC = "orderStatusDesc";
	public static final String ORDER_ITEM_STATUS = "orderItemStatus";
	public static final String TOTAL_DEPARTED = "totalDeparted";
	public static final String CANCELABLE_UNTIL_UTC = "cancelableUntilUTC";

	private OrderItemsTable()
	{
	}

	/**
	 * Spelled out as a literal, so it must stay equal to OrderItemsTableProvider.AUTHORITY or
	 * resolver calls will not reach that provider.
	 */
	public static final Uri CONTENT_URI = Uri
		.parse("content://com.quavoza.providers.OrderItemsTableProvider");
}
