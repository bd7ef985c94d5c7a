/*
 * Holds the content URI and column names for the routes table served by RoutesTableProvider, as
 * constants only; the private constructor keeps it from being instantiated.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Routes table
 * 
 */
public class RoutesTable implements BaseColumns{
    
    private RoutesTable() {
        
    }
    
    public static final Uri CONTENT_URI = Uri.parse("content://"+RoutesTableProvider.AUTHORITY);
    
    // Table column
    public static final String ORIGIN_ID = "origin_id";
    public static final String DESTINATION_ID = "destination_id";
    
    //Default columns from BaseColumns interface
    public static final String ROW_ID = "_id";
}
