/*
 * Serves faqs_table by delegating each call to a DatabaseHelper that onCreate builds; the shared
 * database opens only when first used. The incoming URI selects nothing: every method acts on the
 * whole table, callers narrow rows with selection and selectionArgs, and getType answers null.
 * Reads go through a SQLiteQueryBuilder limited by the projection map. Inserts notify observers,
 * while updates and deletes do not.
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

/**
 * Content provider for the FAQ items table.
 */
public class FaqsTableProvider extends ContentProvider {

	public static final String AUTHORITY = "com.quavoza.providers.FaqsTableProvider";
	public static final String TABLE = "faqs_table";

	private DatabaseHelper dbHelper;
	
	/**
	 * Allowed list of the ten queryable columns, each mapped to itself. A projection naming
	 * anything else makes the builder throw, and a null projection returns all ten.
	 */
	private static HashMap<String, String> projectionMap;
	static {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(FaqsTable.ROW_ID, FaqsTable.ROW_ID);
		projectionMap.put(FaqsTable.ID, FaqsTable.ID);
		projectionMap.put(FaqsTable.FAQ_CATEGORY_ID, FaqsTable.FAQ_CATEGORY_ID);
		projectionMap.put(FaqsTable.CATEGORY_TITLE_EN, FaqsTable.CATEGORY_TITLE_EN);
		projectionMap.put(FaqsTable.FAQ_ITEM_TITLE, FaqsTable.FAQ_ITEM_TITLE);
		projectionMap.put(FaqsTable.QUESTION, FaqsTable.QUESTION);
		projectionMap.put(FaqsTable.ANSWER, FaqsTable.ANSWER);
		projectionMap.put(FaqsTable.KEYWORDS, FaqsTable.KEYWORDS);
		projectionMap.put(FaqsTable.LISTING_ORDER, FaqsTable.LISTING_ORDER);
		projectionMap.put(FaqsTable.DISABLED, FaqsTable.DISABLED);
	}

	@Override
	public boolean onCreate(){
	  dbHelper = new DatabaseHelper(getContext());
	  return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the number of rows removed; with a null selection, that is every row in the
		// table.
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
			Uri rowUri = ContentUris.withAppendedId(FaqsTable.CONTENT_URI, rowId);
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
		int count = db.update(TABLE, values, selection, selectionArgs);
		return count;
	}
	
}
