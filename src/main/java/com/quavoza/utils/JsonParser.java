/*
 * Turns JSON text into ContentValues rows: attractions from a bundled asset or an HTTP endpoint,
 * locations written into LocationsTable, and departures returned to the caller. Each parser walks
 * an array of objects and copies the chosen keys, or every key, into the shared values field. It
 * then stores that object in an output slot and points values at a new ContentValues. Failures are
 * printed and logged to Crashlytics. parseContact and parseDepartures rethrow errors from the
 * outer array and its first element, while the other methods catch everything and return normally.
 */
package com.quavoza.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.quavoza.providers.LocationsTable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	/**
	 * Shared by every parse method as the row being built; after a row is stored the field gets a
	 * new object, so stored rows never share an instance.
	 */
	ContentValues values = new ContentValues();
	
	AppUtils au = new AppUtils();
	
	Context mContext;
	
	public JsonParser(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * The asset name comes from the device language, so a value of "en" would read
	 * attractions-en.xml; its content is parsed as a JSON object holding exportDate,
	 * exportLanguage and an attractions array.
	 */
	public void parseXml(){
	    try{
		    JSONObject json;
		    JSONArray attractions;
	
		    //getting values from Json
			
			String file = "attractions-"+au.deviceLanguageGet(mContext)+".xml";
			json = new JSONObject(readFileAsString(file));
			
			// getString throws when a key is missing, which jumps to the catch and skips the rest
			// of the method.
			String exportDate = json.getString("exportDate");
			String exportLanguage = json.getString("exportLanguage");
			
			System.out.println("JsonDate: "+exportDate);
			System.out.println("JsonLang: "+exportLanguage);
			
			attractions = json.getJSONArray("attractions");
			ContentValues[] Attractions = new ContentValues[attractions.length()];
			 
			for(int i=0; i<attractions.length(); i++){
				JSONObject attraction = attractions.getJSONObject(i);
				// Every key of the object is copied, with each value stored in its string form, so
				// numbers arrive as text.
				for (Iterator<String> keys = attraction.keys(); keys.hasNext(); ) {
					String key = keys.next();
					values.put(key, attraction.getString(key));
				}
				Attractions[i] = values;
				// Reset ContentValue
				values = new ContentValues();
	    	}
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	    
	}

	private void attractionUpdate(ContentValues[] att) {

    		for (int i=0; i < att.length; i++) {
    		}
	}

	/**
	 * Makes one read call into a 1,000,000-byte buffer and decodes the whole buffer with the
	 * platform charset; bytes the call didn't fill are zero and decode as NUL characters after the
	 * text.
	 */
	private String readFileAsString(String file) throws IOException {
		BufferedInputStream reader = null;
        byte[] buffer = new byte[1000000]; // reads at most 1 MB
        try {
            reader = new BufferedInputStream(mContext.getAssets().open(file));
            reader.read(buffer);
        }
        finally {
            if (reader != null) {
                 try {
                     // A failure while closing is ignored, so text already read is still returned.
                     reader.close();
                 } catch (IOException logOrIgnore) {}
            }
         }
        return new String(buffer);
    }
	
	/**
	 * Both timeouts are 5,000 ms, and a timeout or any other IOException reaches the caller; the
	 * reader is closed by try-with-resources either way.
	 */
	private String connect(String url) throws IOException{
	    StringBuilder builder=new StringBuilder();
	    	// Create a URL for the desired page
	    	URL urlJson = new URL(url);
	    	// Read all the text returned by the server
		    URLConnection con;
			con = urlJson.openConnection();
			con.setConnectTimeout(5000);
		    con.setReadTimeout(5000);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
				String str;
				while ((str = in.readLine()) != null) {  
					// Lines are joined without separators, which leaves JSON intact since a line
					// break in JSON can only be whitespace between tokens.
					builder.append(str);
				}
			}
	    return builder.toString();
	  }
	
	/**
	 * Blocks on the network call in connect; the lastUpdated preference is written only after the
	 * whole response has been parsed, because any earlier exception goes straight to the catch.
	 */
	public void parseAttractionUpdates(){
	    try{
		    JSONObject json;
		    JSONArray attractions;
	
		    //getting values from string
			
			String url = "http://www.attractions-data.example/iPhoneFiles/Data/attractions.ashx?userLang="+au.deviceLanguageGet(mContext);
			json = new JSONObject(connect(url));
			
			String exportDate = json.getString("exportDate");
			String exportLanguage = json.getString("exportLanguage");
			
			System.out.println("JsonDate: "+exportDate);
			System.out.println("JsonLang: "+exportLanguage);
			
			attractions = json.getJSONArray("attractions");
			ContentValues[] Attractions = new ContentValues[attractions.length()];
			 
			for(int i=0; i<attractions.length(); i++){
				JSONObject attraction = attractions.getJSONObject(i);
				for (Iterator<String> keys = attraction.keys(); keys.hasNext(); ) {
					String key = keys.next();
					values.put(key, attraction.getString(key));
				}
				Attractions[i] = values;
				// Reset ContentValue
				values = new ContentValues();
	    	}
			
			// save last update time
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong("lastUpdated", new Date().getTime()).apply();
			
			this.attractionUpdate(Attractions);
			
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	    
	}
	
	
	/**
	 * The expected input is a JSON array whose first object holds a "Data" array and an "Error"
	 * string. Text that is not such an array throws JSONException.
	 */
	public ContentValues[] parseContact(String jfile) throws JSONException{
		JSONArray jArray = null;
		//Error catch 
		try {
			jArray = new JSONArray(jfile);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			throw e;
		}
		
		JSONObject jObject = null;
		
		//Error catch 
		try {
			jObject = jArray.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			throw e;
		}

		//Error catch 
		try {
			// A missing Data key is only logged, and jArray then still holds the outer array.
			jArray = jObject.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		try {
			String Error = jObject.getString("Error");
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		values = new ContentValues();
		
		ContentValues[] arrayContentValues = null;
		
		return arrayContentValues;
	}
	
	/**
	 * Returns the add_message value of the last element, or an empty string for an empty array. If
	 * an element can't be read as an object, jObject keeps the previous element; at index 0 it is
	 * still null, and the resulting exception ends the loop in the outer catch with whatever was
	 * read so far.
	 */
	private String parseDataContact(JSONArray jArray) {
		JSONObject jObject = null;
		
		String[] dataList = { "add_message"};

		
		String retrievedString = "";
		try {
			ContentValues[] arrayContentValues = new ContentValues[jArray.length()];

			for (int i=0; i < jArray.length(); i++) {
				
				try {
			    	jObject = jArray.getJSONObject(i);
		    	}catch (Exception e) {
					Crashlytics.logException(e);
				}
				
				retrievedString = jObject.getString(dataList[0]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		return retrievedString;
	}
 
/**
 * No error is rethrown here: a text that isn't an array leaves jArray null, each later step fails
 * into a catch, and nothing is inserted.
 */
public void parseLocations(String jfile) throws JSONException{

		System.out.println(jfile);
		JSONArray jArray = null;
		//Error catch 
		try {
			jArray = new JSONArray(jfile);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		JSONObject jObject = null;
		
		//Error catch 
		try {
			jObject = jArray.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		//Error catch 
		try {
			// If Data is missing, the rows are built from the outer array's own objects instead.
			jArray = jObject.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		

		// Every element must have all six keys; one missing key makes getString throw and abandons
		// the whole batch, since inserts only start after the loop.
		String[] LocationsList = {"id", "mapLat", "mapLon", "stationAddress", "stationName", "stationDesc"};
		
		try {
			ContentValues[] arrayContentValues = new ContentValues[jArray.length()];

			for (int i=0; i < jArray.length(); i++) {
				
				try {
			    	jObject = jArray.getJSONObject(i);
		    	}catch (Exception e) {
					Crashlytics.logException(e);
					jObject = null;
				}
				
		    	for (int k=0; k < LocationsList.length; k++){
		    		values.put(LocationsList[k], jObject.getString(LocationsList[k]));
		    	}
				
				arrayContentValues[i] = values;
				// Reset ContentValue
				values = new ContentValues();
			}

			System.out.println("array length: "+arrayContentValues.length);
			
			
			// Only add locations if the table is empty
			Cursor mQuery = mContext.getContentResolver().query(LocationsTable.CONTENT_URI, null, null, null, null);
			if (!mQuery.moveToFirst()){
				// Populate Database
				for (int i=0; i < arrayContentValues.length; i++) {
	                mContext.getContentResolver().insert(LocationsTable.CONTENT_URI, arrayContentValues[i]);
	                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ADDED: "+i);
				}
			}
			mQuery.close();


		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	
	
	
/**
 * The expected input is [ { "Data": [ {...}, ... ] } ]; text that is not such an array throws
 * JSONException.
 */
public ContentValues[] parseDepartures(String jfile) throws JSONException{

		System.out.println(jfile);
		JSONArray jArray = null;
		//Error catch 
		try {
			jArray = new JSONArray(jfile);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			throw e;
		}
		
		JSONObject jObject = null;
		
		//Error catch 
		try {
			jObject = jArray.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			throw e;
		}

		//Error catch 
		try {
			jArray = jObject.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		

		String[] DeparturesList = {"id", "operator", "origin_id", "destination_id", "departure_time", "arrival_time", "class", "available_seats", "currency", "price"};
		
		// Sized before the loop, so a failing row leaves the returned array with the rows built so
		// far and null after them: with three elements and a bad second one, the result is row 0,
		// null, null.
		ContentValues[] arrayContentValues = new ContentValues[jArray.length()];
		try {
			for (int i=0; i < jArray.length(); i++) {
				
				try {
			    	jObject = jArray.getJSONObject(i);
		    	}catch (Exception e) {
					Crashlytics.logException(e);
					jObject = null;
				}
				
		    	for (int k=0; k < DeparturesList.length; k++){

		    		if (!"price" .equals(DeparturesList[k]))
		    						
		    			values.put(DeparturesList[k], jObject.getString(DeparturesList[k]));
		    		else {
			    		JSONObject priceObject = null;
			    		//Error catch 
			    		try {
			    			// The price value must itself be a JSON object, and only its "adult"
			    			// member is kept, so {"adult": "12.50", "child": "6.00"} stores
			    			// "12.50" under price.
			    			priceObject = new JSONObject(jObject.getString(DeparturesList[k]));
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    			Crashlytics.logException(e);
			    		}
			    		// If price isn't a JSON object, priceObject is null here, the exception
			    		// ends the loop, and the remaining slots stay null.
			    		values.put("price", priceObject.getString("adult"));
		    		}
		    	}
				
				arrayContentValues[i] = values;
				// Reset ContentValue
				values = new ContentValues();
			}

			System.out.println("array length: "+arrayContentValues.length);
			
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		return arrayContentValues;
	}
	
	
}
