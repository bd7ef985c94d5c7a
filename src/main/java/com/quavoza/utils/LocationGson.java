/*
 * Copies six location fields inherited from GsonSuperClass into a ContentValues under the same
 * keys that JsonParser.parseLocations writes to LocationsTable.
 */
package com.quavoza.utils;

import android.content.ContentValues;

public class LocationGson extends GsonSuperClass {
	
	public LocationGson() {
		super();
	}
	
	public ContentValues toContentValues() {

		ContentValues values = new ContentValues();
		
		values.put("id", id);
		values.put("mapLat", mapLat);
		values.put("mapLon", mapLon);
		values.put("stationAddress", stationAddress);
		values.put("stationName", stationName);
		values.put("stationDesc", stationDesc);
		
		return values;
	}
	
	
}
