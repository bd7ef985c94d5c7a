/*
 * Gives content-resolver access to orders_table. The only shared state is the DatabaseHelper
 * created in onCreate, which every method asks for a database per call. The URI never selects
 * rows, so delete, update and query act on whatever the caller's where clause matches. Query
 * columns are restricted by a static projection map. Insert returns the new row's URI and
 * announces it, while delete and update just return counts.
 */
package com.quavoza.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.quavoza.Slog;

import java.util.HashMap;

public class OrdersTableProvider extends ContentProvider
{

	public static final String AUTHORITY = "com.quavoza.providers.OrdersTableProvider";
	public static final String TABLE = "orders_table";
	private DatabaseHelper dbHelper;

	/**
	 * Shared by every instance and filled once in the static block. Requests for columns missing
	 * from it are refused by SQLiteQueryBuilder, and a null projection returns all of them.
	 */
	private static HashMap<String, String> projectionMap;

	static
	{
		projectionMap = new HashMap<String, String>();
		// Including _id lets the cursor feed Android cursor adapters, which need that column.
		projectionMap.put(OrdersTable.ROW_ID, OrdersTable.ROW_ID);
		projectionMap.put(OrdersTable.ID, OrdersTable.ID);
		projectionMap.put(OrdersTable.ORDER_ID_LEGACY, OrdersTable.ORDER_ID_LEGACY);
		projectionMap.put(OrdersTable.BILLING_ADDRESS_ID,
			OrdersTable.BILLING_ADDRESS_ID);
		projectionMap.put(OrdersTable.CURRENCY, OrdersTable.CURRENCY);
		projectionMap.put(OrdersTable.ORDER_STATUS, OrdersTable.ORDER_STATUS);
		projectionMap.put(OrdersTable.ORDER_STATUS_DESC,
			OrdersTable.ORDER_STATUS_DESC);
		projectionMap.put(OrdersTable.PAYMENT_AUTHORISED,
			OrdersTable.PAYMENT_AUTHORISED);
		projectionMap.put(OrdersTable.TRANSACTION_ID, OrdersTable.TRANSACTION_ID);
		projectionMap.put(OrdersTable.COUNTRY_DETECTED,
			OrdersTable.COUNTRY_DETECTED);
		projectionMap.put(OrdersTable.CUSTOMER_LANGUAGE,
			OrdersTable.CUSTOMER_LANGUAGE);
		projectionMap.put(OrdersTable.IP_ADDRESS, OrdersTable.IP_ADDRESS);
		projectionMap.put(OrdersTable.TRANSACTION_TOTAL,
			OrdersTable.TRANSACTION_TOTAL);
		projectionMap.put(OrdersTable.TRANSACTION_TOTAL_DISCOUNT,
			OrdersTable.TRANSACTION_TOTAL_DISCOUNT);
		projectionMap.put(OrdersTable.REWARD_POINTS_EARNED,
			OrdersTable.REWARD_POINTS_EARNED);
		projectionMap.put(OrdersTable.REWARD_POINTS_SPENT,
			OrdersTable.REWARD_POINTS_SPENT);
		projectionMap.put(OrdersTable.OFFER_ID, OrdersTable.OFFER_ID);
		projectionMap.put(OrdersTable.OFFER_CODE, OrdersTable.OFFER_CODE);
		projectionMap.put(OrdersTable.AFFILIATE_ID, OrdersTable.AFFILIATE_ID);
		projectionMap.put(OrdersTable.AFFILIATE_ID_REF,
			OrdersTable.AFFILIATE_ID_REF);
		projectionMap.put(OrdersTable.ORDER_DATE, OrdersTable.ORDER_DATE);
		projectionMap.put(OrdersTable.TITLE, OrdersTable.TITLE);
		projectionMap.put(OrdersTable.TITLE_FULL, OrdersTable.TITLE_FULL);
		projectionMap.put(OrdersTable.FIRST_NAME, OrdersTable.FIRST_NAME);
		projectionMap.put(OrdersTable.LAST_NAME, OrdersTable.LAST_NAME);
		projectionMap.put(OrdersTable.FULL_NAME, OrdersTable.FULL_NAME);
		projectionMap.put(OrdersTable.EMAIL_ADDRESS, OrdersTable.EMAIL_ADDRESS);
		projectionMap.put(OrdersTable.COUNTRY, OrdersTable.COUNTRY);
		projectionMap.put(OrdersTable.COUNTRY_NAME, OrdersTable.COUNTRY_NAME);
		projectionMap.put(OrdersTable.TEL_NUM, OrdersTable.TEL_NUM);
		projectionMap.put(OrdersTable.TRAVELER_NAME, OrdersTable.TRAVELER_NAME);
		projectionMap.put(OrdersTable.ORDER_FEE, OrdersTable.ORDER_FEE);
		projectionMap.put(OrdersTable.ITEMS_FEES_VALUE,
			OrdersTable.ITEMS_FEES_VALUE);
		projectionMap.put(OrdersTable.BOOKING_FEES_TOTAL,
			OrdersTable.BOOKING_FEES_TOTAL);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The uri is ignored. A null where deletes all rows; the count is the number removed, 0 if
		// none matched.
		count = db.delete(TABLE, where, whereArgs);
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is returned for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The caller's ContentValues object is left unchanged; SQLite gets this copy.
		ContentValues values = new ContentValues(initialValues);

		long rowId = db.insert(TABLE, null, values);

		if (rowId > 0)
		{
			Uri itemUri = ContentUris.withAppendedId(OrdersTable.CONTENT_URI,
				rowId);
			// Sent after the insert, so observers that re-query see the committed row.
			getContext().getContentResolver().notifyChange(itemUri, null);
			return itemUri;
		}

		// Reached only on a failed insert. The message carries the caller's URI.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		// Only the helper is created here. True reports a successful load to the platform.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
		String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE);
		qb.setProjectionMap(projectionMap);

		SQLiteDatabase db = null;

		try
		{
			db = dbHelper.getReadableDatabase();
		}
		catch (Exception e)
		{
			// Opening errors are logged and reported to Crashlytics, not rethrown.
			Slog.d(e.getMessage());
			Crashlytics.logException(e);
		}

		// groupBy and having are null. Column names in projection are checked against the map by
		// the builder.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
			null, sortOrder);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
		String[] whereArgs)
	{
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The URI is ignored here as in delete. A null where updates every row, and observers are
		// not notified.
		count = db.update(TABLE, values, where, whereArgs);
		return count;
	}
}
