/*
 * Exposes faq_categories_table through a content provider backed by a DatabaseHelper created in
 * onCreate. Every operation works on that one table whatever URI it receives, and callers pick
 * rows only through selection and selectionArgs. The URI appears only in the insert failure
 * message, and getType always returns null. Queries pass through a SQLiteQueryBuilder restricted
 * by the static projection map, and inserts notify observers of the new row.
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

public class FaqCategoriesTableProvider extends ContentProvider {

	public static final String AUTHORITY = "com.quavoza.providers.FaqCategoriesTableProvider";
	public static final String TABLE = "faq_categories_table";

	private DatabaseHelper dbHelper;
	
	/**
	 * Each allowed column maps to itself. With the map set on the builder, a null projection
	 * selects these seven columns, and asking for any other column makes the query throw
	 * IllegalArgumentException.
	 */
	private static HashMap<String, String> projectionMap;
	static {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(FaqCategoriesTable.ROW_ID, FaqCategoriesTable.ROW_ID);
		projectionMap.put(FaqCategoriesTable.ID, FaqCategoriesTable.ID);
		projectionMap.put(FaqCategoriesTable.CATEGORY_TITLE_EN, FaqCategoriesTable.CATEGORY_TITLE_EN);
		projectionMap.put(FaqCategoriesTable.CATEGORY_SUBTITLE_EN, FaqCategoriesTable.CATEGORY_SUBTITLE_EN);
		projectionMap.put(FaqCategoriesTable.DISABLED, FaqCategoriesTable.DISABLED);
		projectionMap.put(FaqCategoriesTable.DISCONTINUED, FaqCategoriesTable.DISCONTINUED);
		projectionMap.put(FaqCategoriesTable.LISTING_ORDER, FaqCategoriesTable.LISTING_ORDER);

	}

	@Override
	public boolean onCreate(){
	  // Only the helper is created here; the database file opens on the first read or write call.
	  dbHelper = new DatabaseHelper(getContext());
	  return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null selection deletes every row. The return is the number of rows removed, and no
		// change notification is sent.
		int count = db.delete(TABLE, selection, selectionArgs);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		long rowId = db.insert(TABLE, null,
		new ContentValues(values));
		
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(FaqCategoriesTable.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	String sortOrder) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE);
		builder.setProjectionMap(projectionMap);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			Slog.d(e.getMessage());
			Crashlytics.logException(e);
		}
		Cursor c = builder.query(db, projection, selection, selectionArgs, null, null,
		sortOrder);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
	String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Unlike insert, this sends no change notification.
		int count = db.update(TABLE, values, selection, selectionArgs);
		return count;
	}
	
}
