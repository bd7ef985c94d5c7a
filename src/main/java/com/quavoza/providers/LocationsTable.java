/*
 * Column names for locations_table, matching the DatabaseHelper create statement, plus the content
 * URI under LocationsTableProvider's authority; the provider's projection map lists exactly these
 * eight columns, and the private constructor prevents instances.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class LocationsTable implements BaseColumns {

	private LocationsTable() {}
	
	public static final String ROW_ID = "_id";
	public static final String ID = "id";
	public static final String MAP_LAT = "mapLat";
	public static final String MAP_LON = "mapLon";
	public static final String STATION_ADDRESS = "stationAddress";
	public static final String STATION_NAME = "stationName";
	public static final String STATION_DESC = "stationDesc";
	public static final String INCLUDE_IN_SELECT_LIST = "includeInSelectList";
	
	public static final Uri CONTENT_URI = Uri.parse(
			"content://" + LocationsTableProvider.AUTHORITY);
	  
}
