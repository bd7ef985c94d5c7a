/*
 * Gives content-resolver access to payment_cards_table. Each method fetches a database from the
 * DatabaseHelper made in onCreate when it runs. No method reads the URI to pick a row, so the
 * caller's where clause alone decides which rows are read, changed or removed. Queries go through
 * a static projection map of PaymentCardsTable columns. A successful insert returns and announces
 * the new row's URI.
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

public class PaymentCardsTableProvider extends ContentProvider
{

	public static final String AUTHORITY = "com.quavoza.providers.PaymentCardsTableProvider";
	public static final String TABLE = "payment_cards_table";
	private DatabaseHelper dbHelper;

	/**
	 * Built once in the static block and shared by every instance. Columns outside it are refused
	 * by SQLiteQueryBuilder, and a null projection selects them all.
	 */
	private static HashMap<String, String> projectionMap;

	static
	{
		projectionMap = new HashMap<String, String>();
		projectionMap.put(PaymentCardsTable.ROW_ID, PaymentCardsTable.ROW_ID);
		projectionMap.put(PaymentCardsTable.ID, PaymentCardsTable.ID);
		projectionMap.put(PaymentCardsTable.CUSTOMER_ID,
			PaymentCardsTable.CUSTOMER_ID);
		projectionMap.put(PaymentCardsTable.GATEWAY_TAG,
			PaymentCardsTable.GATEWAY_TAG);
		projectionMap.put(PaymentCardsTable.AUTHORIZE_NET_PROFILE_ID,
			PaymentCardsTable.AUTHORIZE_NET_PROFILE_ID);
		projectionMap.put(PaymentCardsTable.NAME_ON_CARD,
			PaymentCardsTable.NAME_ON_CARD);
		projectionMap.put(PaymentCardsTable.CARD_ID, PaymentCardsTable.CARD_ID);
		projectionMap.put(PaymentCardsTable.LAST_4_DIGITS,
			PaymentCardsTable.LAST_4_DIGITS);
		projectionMap.put(PaymentCardsTable.EXP_MONTH,
			PaymentCardsTable.EXP_MONTH);
		projectionMap.put(PaymentCardsTable.EXP_YEAR, PaymentCardsTable.EXP_YEAR);
		projectionMap.put(PaymentCardsTable.CV2, PaymentCardsTable.CV2);
		projectionMap.put(PaymentCardsTable.DATE_ADDED,	PaymentCardsTable.DATE_ADDED);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where deletes every row. The returned count is how many were removed.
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

		ContentValues values = new ContentValues(initialValues);

		long rowId = db.insert(TABLE, null, values);

		// Insert returns -1 when it fails, so a positive ID is required before building the row
		// URI; ID 4 gives CONTENT_URI plus /4.
		if (rowId > 0)
		{
			Uri itemUri = ContentUris.withAppendedId(PaymentCardsTable.CONTENT_URI,
				rowId);
			getContext().getContentResolver().notifyChange(itemUri, null);
			return itemUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		// Only the helper is built here. Returning true reports that the provider loaded.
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
			// Failures to open are logged and sent to Crashlytics instead of being thrown.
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
		// A null where updates every row, and no change notification is sent.
		count = db.update(TABLE, values, where, whereArgs);
		return count;
	}
}
