/*
 * Exposes one SQLite table of customer reward points and their expiry through the Android content
 * provider interface. onCreate builds the database helper, and delete, insert, query and update
 * each ask that helper for a database on every call, so onCreate must run first. The URI argument
 * never picks rows or tables: callers filter only with selection and selectionArgs. Query runs
 * through a builder limited by a static projection map, and a successful insert notifies observers
 * of the new row's URI.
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
 * Reward Points Expiring Soon table
 * 
 */
public class RewardPointsExpiringSoonTableProvider extends ContentProvider {

       /**
        * Name of the one table every method here reads and writes; no URI value changes it.
        */
       public static final String TABLE = "reward_points_expiring_soon_table";
	
    //The authority for this content provider
    public static final String AUTHORITY = "com.quavoza.providers.RewardPointsExpiringSoonTableProvider";

    //projection map with the names of the database columns
    private static HashMap<String, String> projectionMap;
    
    /**
     * Set in onCreate and shared by all operations; each call obtains its database from it instead
     * of keeping one open here.
     */
    private DatabaseHelper dbHelper;

    //Static initializer block to set up the projection map
    static {
        //Create projection Map
        projectionMap = new HashMap<String, String>();
        // Identity mapping: requested columns pass through unchanged, a null projection selects
        // all four, and the query builder refuses any requested column that is not one of these
        // keys.
        projectionMap.put("_id", "_id");
        projectionMap.put("customerId", "customerId");
        projectionMap.put("points", "points");
        projectionMap.put("expiry", "expiry");
    }

    /**
     * Delete records
     * 
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows removed; a null selection deletes every row in the table.
        int count = db.delete(TABLE, selection, selectionArgs);
        return count;

    }

    /**
     * Get the type of this URI
     * 
     */
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Insert record
     * 
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The insert works on a copy made with the ContentValues copy constructor, so the caller's
        // object is left as passed.
        ContentValues values1 = new ContentValues(values);
        long rowId = db.insert(TABLE, null, values1);
        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id is raised as an
        // SQLException naming the requested URI instead of returning a row URI.
        if (rowId > 0) {
            // The row URI is built from the table class's content URI, not from the uri argument;
            // for example row 7 yields that URI with /7 appended.
            Uri url = ContentUris.withAppendedId(RewardPointsExpiringSoonTable.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(url, null);
            return url;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Creates db instance for the table
     * 
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Query table
     * 
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        
        SQLiteDatabase db = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        qb.setProjectionMap(projectionMap);
        try {
            // If opening the database throws, the message is logged and the exception sent to the
            // crash service, and execution still continues to the query below.
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            Slog.d(e.getMessage());
            Crashlytics.logException(e);
        }
        
        // No GROUP BY or HAVING clause is used; a null sortOrder leaves row order to SQLite.
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Update record/s
     * 
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the count of rows changed; a null selection updates every row.
        int rowsAffected = db.update(TABLE, values, selection, selectionArgs);
        
        return rowsAffected;
    }
    
}
