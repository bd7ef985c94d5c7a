/*
 * Gives content-provider access to locations_table through a DatabaseHelper created in onCreate.
 * Each method ignores the URI's path and acts on the full table, so rows are chosen only by
 * selection arguments, and getType yields null. Queries are checked against the projection map,
 * and insert is the only write that notifies observers.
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
 * Content provider for the stations/locations table.
 */
public class LocationsTableProvider extends ContentProvider {

	public static final String AUTHORITY = "com.quavoza.providers.LocationsTableProvider";
	public static final String TABLE = "locations_table";

	private DatabaseHelper dbHelper;
	
	/**
	 * Each of the eight location columns maps to itself. With the map set, requesting a column
	 * missing from it raises IllegalArgumentException, and a null projection expands to all eight.
	 */
	private static HashMap<String, String> projectionMap;
	static {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(LocationsTable.ROW_ID, LocationsTable.ROW_ID);
		projectionMap.put(LocationsTable.ID, LocationsTable.ID);
		projectionMap.put(LocationsTable.MAP_LAT, LocationsTable.MAP_LAT);
		projectionMap.put(LocationsTable.MAP_LON, LocationsTable.MAP_LON);
		projectionMap.put(LocationsTable.STATION_ADDRESS, LocationsTable.STATION_ADDRESS);
		projectionMap.put(LocationsTable.STATION_NAME, LocationsTable.STATION_NAME);
		projectionMap.put(LocationsTable.STATION_DESC, LocationsTable.STATION_DESC);
		projectionMap.put(LocationsTable.INCLUDE_IN_SELECT_LIST, LocationsTable.INCLUDE_IN_SELECT_LIST);
	}

	@Override
	public boolean onCreate(){
	  // Returning true reports a successful start; no database work happens until the first call
	  // that needs it.
	  dbHelper = new DatabaseHelper(getContext());
	  return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// With a null selection, every location row is removed. The count of removed rows is
		// returned, and no change notification is sent.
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
		
		// A -1 row id, meaning insert failed, becomes an SQLException.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(LocationsTable.CONTENT_URI, rowId);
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
