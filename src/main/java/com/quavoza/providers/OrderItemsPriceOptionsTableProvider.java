/*
 * Gives content-resolver access to order_items_price_options_table. No method parses the URI, so
 * no call narrows its work to one row; rows are chosen only by the caller's selection. Each method
 * asks the DatabaseHelper made in onCreate for a database every time it runs. Queries are limited
 * to the columns in a static projection map, and only insert sends a change notification, on the
 * new row's URI.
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

public class OrderItemsPriceOptionsTableProvider extends ContentProvider
{

	public static final String AUTHORITY = "com.quavoza.providers.OrderItemsPriceOptionsTableProvider";
	public static final String TABLE = "order_items_price_options_table";
	private DatabaseHelper dbHelper;

	/**
	 * Maps each allowed column to itself. SQLiteQueryBuilder rejects a plain column name that is
	 * not a key here, and a null projection selects every mapped column.
	 */
	private static HashMap<String, String> projectionMap;

	static
	{
		projectionMap = new HashMap<String, String>();
		projectionMap.put(OrderItemsPriceOptionsTable.ORDER_ITEM_ID,
			OrderItemsPriceOptionsTable.ORDER_ITEM_ID);
		projectionMap.put(OrderItemsPriceOptionsTable.TITLE,
			OrderItemsPriceOptionsTable.TITLE);
		projectionMap.put(OrderItemsPriceOptionsTable.TYPE,
			OrderItemsPriceOptionsTable.TYPE);
		projectionMap.put(OrderItemsPriceOptionsTable.CATEGORY,
			OrderItemsPriceOptionsTable.CATEGORY);
		projectionMap.put(OrderItemsPriceOptionsTable.PRICE,
			OrderItemsPriceOptionsTable.PRICE);
		projectionMap.put(OrderItemsPriceOptionsTable.TAX,
			OrderItemsPriceOptionsTable.TAX);
		projectionMap.put(OrderItemsPriceOptionsTable.SERVICE_CHARGE,
			OrderItemsPriceOptionsTable.SERVICE_CHARGE);
		projectionMap.put(OrderItemsPriceOptionsTable.LISTING_ORDER,
			OrderItemsPriceOptionsTable.LISTING_ORDER);
		projectionMap.put(OrderItemsPriceOptionsTable.REFUNDABLE,
			OrderItemsPriceOptionsTable.REFUNDABLE);
		projectionMap.put(OrderItemsPriceOptionsTable.SCHEDULE_ITEM_ID,
			OrderItemsPriceOptionsTable.SCHEDULE_ITEM_ID);
		projectionMap.put(OrderItemsPriceOptionsTable.DESCRIPTION,
			OrderItemsPriceOptionsTable.DESCRIPTION);
		projectionMap.put(OrderItemsPriceOptionsTable.CANCEL_DESCRIPTION,
			OrderItemsPriceOptionsTable.CANCEL_DESCRIPTION);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A null where removes every row. The returned count is the number of rows removed, and 0
		// when none matched.
		count = db.delete(TABLE, where, whereArgs);

		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{

		// Gets the helper's handle for this insert.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues(initialValues);

		long rowId = db.insert(TABLE, null, values);

		// SQLiteDatabase.insert returns -1 on failure, so only a positive row ID counts as
		// success. For row ID 7 the result is CONTENT_URI with /7 appended.
		if (rowId > 0)
		{
			Uri itemUri = ContentUris.withAppendedId(
				OrderItemsPriceOptionsTable.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(itemUri, null);
			return itemUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		// Only the helper is built here, and true tells the platform the provider loaded.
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
			// An error while opening is logged through Slog and sent to Crashlytics instead of
			// being thrown from here.
			db = dbHelper.getReadableDatabase();
		}
		catch (Exception e)
		{
			Slog.d(e.getMessage());
			Crashlytics.logException(e);
		}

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
		count = db.update(TABLE, values, where, whereArgs);
		return count;
	}
}
