/*
 * Gives content-resolver access to order_items_table. Every method takes a database from the
 * DatabaseHelper built in onCreate at the moment it runs. None of them reads the URI to pick rows,
 * so a single-row URI still acts on the whole table, limited only by the where clause. Query goes
 * through SQLiteQueryBuilder with a static projection map that whitelists the OrderItemsTable
 * columns, _id included. Insert is the only write that notifies observers.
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

public class OrderItemsTableProvider extends ContentProvider
{

	public static final String AUTHORITY = "com.quavoza.providers.OrderItemsTableProvider";
	public static final String TABLE = "order_items_table";
	private DatabaseHelper dbHelper;

	/**
	 * Static and filled once at class load, so every instance shares it. A column added to
	 * OrderItemsTable cannot be queried until it is added here too.
	 */
	private static HashMap<String, String> projectionMap;

	static
	{
		projectionMap = new HashMap<String, String>();
		// Mapping _id lets callers request the column Android cursor adapters require.
		projectionMap.put(OrderItemsTable.ROW_ID, OrderItemsTable.ROW_ID);
		projectionMap.put(OrderItemsTable.ID, OrderItemsTable.ID);
		projectionMap.put(OrderItemsTable.ORDER_ID, OrderItemsTable.ORDER_ID);
		projectionMap.put(OrderItemsTable.PRODUCT_ID, OrderItemsTable.PRODUCT_ID);
		projectionMap.put(OrderItemsTable.ITEM_QUANTITY,
			OrderItemsTable.ITEM_QUANTITY);
		projectionMap.put(OrderItemsTable.ITEM_QUANTITY_WHEELCHAIR,
			OrderItemsTable.ITEM_QUANTITY_WHEELCHAIR);
		projectionMap.put(OrderItemsTable.ITEM_PRICE_NORMAL,
			OrderItemsTable.ITEM_PRICE_NORMAL);
		projectionMap.put(OrderItemsTable.ITEM_DISCOUNT_PERCENT,
			OrderItemsTable.ITEM_DISCOUNT_PERCENT);
		projectionMap.put(OrderItemsTable.ITEM_PRICE, OrderItemsTable.ITEM_PRICE);
		projectionMap.put(OrderItemsTable.ITEM_DISCOUNT_TOTAL,
			OrderItemsTable.ITEM_DISCOUNT_TOTAL);
		projectionMap.put(OrderItemsTable.ITEM_TOTAL, OrderItemsTable.ITEM_TOTAL);
		projectionMap.put(OrderItemsTable.ITEM_CURRENCY,
			OrderItemsTable.ITEM_CURRENCY);
		projectionMap.put(OrderItemsTable.DATED, OrderItemsTable.DATED);
		projectionMap.put(OrderItemsTable.SCHEDULE_ITEM_ID,
			OrderItemsTable.SCHEDULE_ITEM_ID);
		projectionMap.put(OrderItemsTable.SCHEDULE_DATE_TIME,
			OrderItemsTable.SCHEDULE_DATE_TIME);
		projectionMap.put(OrderItemsTable.DEPART_STATION_ID,
			OrderItemsTable.DEPART_STATION_ID);
		projectionMap.put(OrderItemsTable.ARRIVE_STATION_ID,
			OrderItemsTable.ARRIVE_STATION_ID);
		projectionMap.put(OrderItemsTable.PRODUCT_TITLE_EN,
			OrderItemsTable.PRODUCT_TITLE_EN);
		projectionMap.put(OrderItemsTable.PRODUCT_CODE, OrderItemsTable.PRODUCT_CODE);
		projectionMap.put(OrderItemsTable.MAX_QTY_SELECTABLE,
			OrderItemsTable.MAX_QTY_SELECTABLE);
		projectionMap.put(OrderItemsTable.DEPART_STATION_NAME,
			OrderItemsTable.DEPART_STATION_NAME);
		projectionMap.put(OrderItemsTable.DEPART_STATION_NAME_FULL,
			OrderItemsTable.DEPART_STATION_NAME_FULL);
		projectionMap.put(OrderItemsTable.ARRIVE_STATION_NAME,
			OrderItemsTable.ARRIVE_STATION_NAME);
		projectionMap.put(OrderItemsTable.ARRIVE_STATION_NAME_FULL,
			OrderItemsTable.ARRIVE_STATION_NAME_FULL);
		projectionMap.put(OrderItemsTable.ORDER_STATUS, OrderItemsTable.ORDER_STATUS);
		projectionMap.put(OrderItemsTable.ORDER_STATUS_DESC,
			OrderItemsTable.ORDER_STATUS_DESC);
		projectionMap.put(OrderItemsTable.ORDER_ITEM_STATUS,
			OrderItemsTable.ORDER_ITEM_STATUS);
		projectionMap.put(OrderItemsTable.TOTAL_DEPARTED,
			OrderItemsTable.TOTAL_DEPARTED);
		projectionMap.put(OrderItemsTable.CANCELABLE_UNTIL_UTC,
			OrderItemsTable.CANCELABLE_UNTIL_UTC);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The uri argument is not consulted. With a null where, SQLite deletes every row and the
		// count reports how many were removed.
		count = db.delete(TABLE, where, whereArgs);
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The copy is what goes to SQLite, so initialValues itself is left as given.
		ContentValues values = new ContentValues(initialValues);

		long rowId = db.insert(TABLE, null, values);

		if (rowId > 0)
		{
			Uri itemUri = ContentUris.withAppendedId(OrderItemsTable.CONTENT_URI,
				rowId);
			getContext().getContentResolver().notifyChange(itemUri, null);
			return itemUri;
		}

		// Reached only when SQLite reported failure. The message names the URI the caller passed,
		// not a row.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		// Returning true signals a successful load. Getting a database is left to the first call
		// that asks the helper for one.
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
			// Opening failures are logged and reported to Crashlytics rather than rethrown.
			Slog.d(e.getMessage());
			Crashlytics.logException(e);
		}

		// groupBy and having are null. Projection and selection pass through the builder, which
		// checks column names against the map.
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
		// Works like delete: the table is filtered only by where, and no observer is notified.
		count = db.update(TABLE, values, where, whereArgs);
		return count;
	}
}
