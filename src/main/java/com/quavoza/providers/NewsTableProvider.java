/*
 * Provides access to news_table, whose name DatabaseHelper also takes from NEWS_TABLE when
 * creating it. A DatabaseHelper made in onCreate backs every call. Each method applies to the
 * whole table regardless of the URI path, getType returns null, and only insert sends a change
 * notification. Queries run through a SQLiteQueryBuilder bound to the six-column projection map.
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
 * Content provider for the news items table.
 */
public class NewsTableProvider extends ContentProvider {

	public static final String AUTHORITY = "com.quavoza.providers.NewsTableProvider";
	/**
	 * Renaming this changes the table name both here and in DatabaseHelper.onCreate, but an
	 * existing database file keeps the table under its old name.
	 */
	public static final String NEWS_TABLE = "news_table";

	private DatabaseHelper dbHelper;
	
	/**
	 * Identity map of the six news columns. Requesting a column outside it makes the query throw
	 * IllegalArgumentException, and a null projection selects all six.
	 */
	private static HashMap<String, String> NewsTableProjectionMap;
	static {
		NewsTableProjectionMap = new HashMap<String, String>();
		NewsTableProjectionMap.put(NewsTable.ID, NewsTable.ID);
		NewsTableProjectionMap.put(NewsTable.GUID, NewsTable.GUID);
		NewsTableProjectionMap.put(NewsTable.TITLE, NewsTable.TITLE);
		NewsTableProjectionMap.put(NewsTable.LINK, NewsTable.LINK);
		NewsTableProjectionMap.put(NewsTable.DESCRIPTION, NewsTable.DESCRIPTION);
		NewsTableProjectionMap.put(NewsTable.PUB_DATE, NewsTable.PUB_DATE);
	}

	@Override
	public boolean onCreate(){
	  dbHelper = new DatabaseHelper(getContext());
	  return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete(NEWS_TABLE, selection, selectionArgs);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		long rowId = db.insert(NEWS_TABLE, null,
		new ContentValues(values));
		
		// The table's _id is INTEGER PRIMARY KEY, so the returned row id is that _id value and the
		// row URI ends in the news item's _id.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(NewsTable.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	String sortOrder) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(NEWS_TABLE);
		builder.setProjectionMap(NewsTableProjectionMap);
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
		int count = db.update(NEWS_TABLE, values, selection, selectionArgs);
		return count;
	}
	
}
