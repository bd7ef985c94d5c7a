/*
 * Defines and migrates the single SQLite file that the FAQ, FAQ category, location and news
 * providers each open through their own instance of this helper. On first open, SQLiteOpenHelper
 * compares the version stored in the file with DATABASE_VERSION. With no file it calls onCreate,
 * which builds the current schema outright. With an older file it calls onUpgrade, which replays
 * each numbered step above the stored version. Both paths must end with identical tables, because
 * a fresh install never runs onUpgrade and an upgraded one never runs onCreate.
 */
package com.quavoza.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.quavoza.Slog;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Every instance opens this same file, so a row written through one provider's helper is
	 * visible through any other helper on its next query.
	 */
	private static final String DATABASE_NAME = "gb.db";
	/**
	 * This is written into the file after onCreate or onUpgrade succeeds. Raising it to 7 makes
	 * the next open call onUpgrade(db, 6, 7), so a new if (oldVersion < 7) block is needed there,
	 * and onCreate must be changed to the same schema.
	 */
	private static final int DATABASE_VERSION = 6;
	
	ArrayList<ContentValues> flightsList = new ArrayList<ContentValues>();
	ArrayList<ContentValues> ordersList = new ArrayList<ContentValues>();

	public DatabaseHelper(Context context){
		// The null factory gives default cursors. The file is not opened or created here, only on
		// the first getReadableDatabase or getWritableDatabase call, which is where onCreate or
		// onUpgrade run.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Slog.d("'''''''''''''''''' constructor DBHelper ''''''''''''''''''''''");	
	}
	
	// if we change the DB version, it will create or upgrade accordingly
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs this inside a transaction, so if any of the ten create statements
		// below throws, none of the tables is kept and no version is recorded.
		Slog.d("'''''''''''''''''' DBHelper onCreate() ''''''''''''''''''''''");
		
		String createCommand;

		// orderItemId is the primary key without autoincrement, so this table holds at most one
		// row per order item; a second insert with the same orderItemId violates the key and
		// fails.
		createCommand = "create table order_items_price_options_table ("
				+ "orderItemId integer primary key not null, "
				+ "title text not null, "
				+ "type text not null, " 
				+ "category text not null, " 
				+ "price real not null, " 
				+ "tax real not null, " 
				+ "serviceCharge real not null, " 
				+ "listingOrder integer not null, " 
				+ "refundable boolean not null, " 
				+ "scheduleItemId integer not null, " 
				+ "description text not null, " 
				+ "cancelDescription text not null " 
				+ ");"; 
		db.execSQL(createCommand);
		
		// expiry is text, so sorting or comparing it is a string comparison, not a date
		// comparison.
		createCommand = "create table reward_points_expiring_soon_table ("
				+ "_id integer primary key autoincrement, "
				+ "customerId integer not null, "
				+ "points integer not null, "
				+ "expiry text not null" 
				+ ");"; 
		db.execSQL(createCommand);
		
		
		createCommand = "create table routes_table ("
				+ "_id integer primary key autoincrement, "
				+ "origin_id integer not null, "
				+ "destination_id integer not null" 
				+ ");"; 
		db.execSQL(createCommand);		
		
		
		// Latitude and longitude are stored as text and must be parsed before numeric use; the
		// column names match the LocationsTable constants.
		createCommand = "create table locations_table ("
				+ "_id integer primary key autoincrement, "
				+ "id integer not null, "
				+ "mapLat text not null, "
				+ "mapLon text not null, "				
				+ "stationAddress text not null, "	
				+ "stationName text not null, "
				+ "stationDesc text not null, "
				+ "includeInSelectList integer not null" 
				+ ");"; 
		db.execSQL(createCommand);		
		
		
		// Every column but _id is not null with no default, so an insert must supply all eleven or
		// it is rejected.
		createCommand = "create table payment_cards_table ("
				+ "_id integer primary key autoincrement, " 
				+ "id integer not null, " 
				+ "customerId text not null, " 				
				+ "gateway_tag text not null, " 				
				+ "authorizeNetProfileId text not null, "  	
				+ "nameOnCard text not null, " 				
				+ "cardId text not null, "  					
				+ "last4Digits text not null, " 
				+ "expMonth text not null, " 
				+ "expYear text not null, " 
				+ "cv2 text not null, " 
				+ "dateAdded text not null" 
				+ ");"; 
		db.execSQL(createCommand);		
		

		// _id is the local row key, while id has no unique constraint, so the same id can be
		// stored more than once. This definition must stay identical to the one in the oldVersion
		// < 6 upgrade block.
		createCommand = "create table order_items_table ("
				+ "_id integer primary key autoincrement, " 
				+ "id integer not null, " 
				+ "orderId integer not null, " 
				+ "productId integer not null, "
				+ "itemQuantity integer not null, " 
				+ "itemQuantityWheelchair integer not null, " 
				+ "itemPriceNormal real not null, " 
				+ "itemDiscountPercent real not null, " 
				+ "itemPrice real not null, " 
				+ "itemDiscountTotal real not null, " 
				+ "itemTotal real not null, " 
				+ "itemCurrency text not null, " 
				+ "dated text not null, " 
				
				+ "scheduleItemId integer not null, " 
				+ "scheduledDateTime text not null, " 
				+ "departStationId integer not null, " 
				+ "arriveStationId integer not null, " 
				+ "productTitleEn text not null, " 
				+ "productCode text not null, " 
				+ "maxQtySelectable integer not null, " 
				+ "departStationName text not null, " 
				+ "departStationNameFull text not null, " 
				+ "arriveStationName text not null, " 
				+ "arriveStationNameFull text not null, " 
				
				+ "orderStatus integer not null, " 
				+ "orderStatusDesc text not null, " 
				+ "orderItemStatus integer not null, " 
				+ "totalDeparted integer not null, " 
				+ "cancelableUntilUTC text not null " 
				+ ");"; 
		db.execSQL(createCommand);		
		

		// categorySubTitleEn is the only nullable column; the names match FaqCategoriesTable,
		// whose constants the categories provider maps.
		createCommand = "create table faq_categories_table ("
				+ "_id integer primary key autoincrement, "
				+ "id integer not null, "
				+ "categoryTitleEn text not null, "
				+ "categorySubTitleEn text, "
				+ "disabled integer not null, "
				+ "discontinued integer not null, "
				+ "listingOrder integer not null" 
				+ ");"; 
		db.execSQL(createCommand);		

		
		// keywords is the only column here that may be null.
		createCommand = "create table faqs_table ("
				+ "_id integer primary key autoincrement, "
				+ "id integer not null, "
				+ "faqCategoryId integer not null, "
				+ "categoryTitleEn text not null, "
				+ "faqItemTitle text not null, "
				+ "question text not null, "
				+ "answer text not null, "
				+ "keywords text, "
				+ "listingOrder integer not null, "
				+ "disabled integer not null" 
				+ ");"; 
		db.execSQL(createCommand);		
		
		
		// customerLanguage is the only nullable column, so an insert that omits any other column
		// is rejected. This definition must stay identical to the oldVersion < 4 upgrade block.
		createCommand = "create table orders_table ("
				+ "_id integer primary key autoincrement, " 
				+ "id integer not null, " 
				+ "orderIdLegacy text not null, " 
				+ "billingAddressId integer not null, " 
				+ "currency text not null, " 
				+ "orderStatus integer not null, "
				+ "orderStatusDesc text not null, " 
				+ "paymentAuthorised integer not null, "
				
				+ "transactionId text not null, "
				+ "countryDetected text not null, "
				+ "customerLanguage text, "
				+ "ipAddress text not null, "
				
				+ "transactionTotal real not null, "
				+ "transactionTotalDiscount real not null, "
				+ "rewardPointsEarned integer not null, "
				+ "rewardPointsSpent integer not null, "
				
				+ "offerId integer not null, "
				+ "offerCode text not null, "
				+ "affiliateId integer not null, "
				+ "affiliateIdRef text not null, "
				+ "orderDate text not null, " 	
				
				
				+ "title integer not null, "
				+ "titleFull text not null, "
				+ "firstName text not null, "
				+ "lastName text not null, "
				+ "fullName text not null, "
				+ "emailAddress text not null, "
				+ "country text not null, "
				+ "countryName text not null, "
				+ "telNum text not null, "
				
				+ "travelerName text not null, "
				+ "orderFee real not null, "
				+ "itemsFeesValue real not null, "
				+ "bookingFeesTotal real not null"
				+ ");"; 
				db.execSQL(createCommand);		
		

// Built from the NewsTable constants, so renaming one changes the column only in newly created
// files, because no upgrade step touches this table. _id as INTEGER PRIMARY KEY without
// autoincrement aliases the rowid, so once the highest row is deleted its id can be handed out
// again. Every other column may be null.
createCommand = "CREATE TABLE " + NewsTableProvider.NEWS_TABLE + " (" 
		+ NewsTable.ID + " INTEGER PRIMARY KEY," 
		+ NewsTable.GUID + " TEXT," 
		+ NewsTable.TITLE + " TEXT," 
		+ NewsTable.LINK + " TEXT," 
		+ NewsTable.DESCRIPTION + " TEXT," 
		+ NewsTable.PUB_DATE + " TEXT" 
		+ ");";

db.execSQL(createCommand);

}

	
	/**
	 * The if blocks run in ascending order, so a file at version 2 runs the blocks for 3, 4, 5 and
	 * 6 in turn. Each step drops its table and recreates it, discarding the rows it held; tables
	 * that no step names keep their rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String upgradeCommand;
		Slog.d(" FROM: " + oldVersion + " TO: " +  newVersion + "''''''''''''''''''DB Upgrade ''''''''''''''''''''''");
		if (oldVersion < 2) {
			try {
				// The drop has its own try because the table may be absent from that file; the
				// error goes to Crashlytics and the create still runs. The create is not guarded,
				// so if it fails the whole upgrade rolls back and the stored version stays
				// unchanged.
				upgradeCommand = "drop table routes_table;"; 
				db.execSQL(upgradeCommand);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			upgradeCommand = "create table routes_table ("
					+ "_id integer primary key autoincrement, "
					+ "origin_id integer not null, "
					+ "destination_id integer not null" 
					+ ");"; 
			db.execSQL(upgradeCommand);		
		}
		
		if (oldVersion < 3) {
			
			try {
				upgradeCommand = "drop table locations_table;"; 
				db.execSQL(upgradeCommand);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			
			upgradeCommand = "create table locations_table ("
					+ "_id integer primary key autoincrement, "
					+ "id integer not null, "
					+ "mapLat text not null, "
					+ "mapLon text not null, "				
					+ "stationAddress text not null, "	
					+ "stationName text not null, "
					+ "stationDesc text not null, "
					+ "includeInSelectList integer not null" 
					+ ");"; 
			db.execSQL(upgradeCommand);		
			
		}
		
		// This drops every stored order; the new definition must match orders_table in onCreate.
		if (oldVersion < 4) {
			try {
				upgradeCommand = "drop table orders_table;"; 
				db.execSQL(upgradeCommand);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			
			upgradeCommand = "create table orders_table ("
					+ "_id integer primary key autoincrement, " 
					+ "id integer not null, " 
					+ "orderIdLegacy text not null, " 
					+ "billingAddressId integer not null, " 
					+ "currency text not null, " 
					+ "orderStatus integer not null, "
					+ "orderStatusDesc text not null, " 
					+ "paymentAuthorised integer not null, "
					
					+ "transactionId text not null, "
					+ "countryDetected text not null, "
					+ "customerLanguage text, "
					+ "ipAddress text not null, "
					
					+ "transactionTotal real not null, "
					+ "transactionTotalDiscount real not null, "
					+ "rewardPointsEarned integer not null, "
					+ "rewardPointsSpent integer not null, "
					
					+ "offerId integer not null, "
					+ "offerCode text not null, "
					+ "affiliateId integer not null, "
					+ "affiliateIdRef text not null, "
					+ "orderDate text not null, " 	
					
					
					+ "title integer not null, "
					+ "titleFull text not null, "
					+ "firstName text not null, "
					+ "lastName text not null, "
					+ "fullName text not null, "
					+ "emailAddress text not null, "
					+ "country text not null, "
					+ "countryName text not null, "
					+ "telNum text not null, "
					
					+ "travelerName text not null, "
					+ "orderFee real not null, "
					+ "itemsFeesValue real not null, "
					+ "bookingFeesTotal real not null"
		
					+ ");"; 
		db.execSQL(upgradeCommand);			
		
		}
		
		// This recreates two tables. The order_items_table built here lacks cancelableUntilUTC,
		// but any file older than 5 is also older than 6, so the next block always replaces it.
		if (oldVersion < 5) {
			try {
				upgradeCommand = "drop table reward_points_expiring_soon_table;"; 
				db.execSQL(upgradeCommand);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			upgradeCommand = "create table reward_points_expiring_soon_table ("
					+ "_id integer primary key autoincrement, "
					+ "customerId integer not null, "
					+ "points integer not null, "
					+ "expiry text not null" 
					+ ");"; 
			db.execSQL(upgradeCommand);		
			

			try {
				upgradeCommand = "drop table order_items_table;"; 
				db.execSQL(upgradeCommand);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			upgradeCommand = "create table order_items_table ("
					+ "_id integer primary key autoincrement, " 
					+ "id integer not null, " 
					+ "orderId integer not null, " 
					+ "productId integer not null, "
					+ "itemQuantity integer not null, " 
					+ "itemQuantityWheelchair integer not null, " 
					+ "itemPriceNormal real not null, " 
					+ "itemDiscountPercent real not null, " 
					+ "itemPrice real not null, " 
					+ "itemDiscountTotal real not null, " 
					+ "itemTotal real not null, " 
					+ "itemCurrency text not null, " 
					+ "dated text not null, " 
					
					+ "scheduleItemId integer not null, " 
					+ "scheduledDateTime text not null, " 
					+ "departStationId integer not null, " 
					+ "arriveStationId integer not null, " 
					+ "productTitleEn text not null, " 
					+ "productCode text not null, " 
					+ "maxQtySelectable integer not null, " 
					+ "departStationName text not null, " 
					+ "departStationNameFull text not null, " 
					+ "arriveStationName text not null, " 
					+ "arriveStationNameFull text not null, " 
					
					+ "orderStatus integer not null, " 
					+ "orderStatusDesc text not null, " 
					+ "orderItemStatus integer not null, " 
					+ "totalDeparted integer not null" 
					+ ");"; 
			db.execSQL(upgradeCommand);		

		}
		
		// Example: a file at version 4 runs the version 5 block and then this one, so
		// order_items_table is dropped and created twice and ends with cancelableUntilUTC. On
		// files older than 6, order_items_price_options_table does not exist yet, so its drop
		// fails and is only logged.
		if (oldVersion < 6) {
			
			// new order_items_price_options_table
			try {
				upgradeCommand = "drop table order_items_price_options_table;"; 
				db.execSQL(upgradeCommand);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			upgradeCommand = "create table order_items_price_options_table ("
					+ "orderItemId integer primary key not null, "
					+ "title text not null, "
					+ "type text not null, " 
					+ "category text not null, " 
					+ "price real not null, " 
					+ "tax real not null, " 
					+ "serviceCharge real not null, " 
					+ "listingOrder integer not null, " 
					+ "refundable boolean not null, " 
					+ "scheduleItemId integer not null, " 
					+ "description text not null, " 
					+ "cancelDescription text not null " 
					+ ");"; 
			db.execSQL(upgradeCommand);		
			
			
			// recreate order_items_table with cancelableUntilUTC
			try {
				upgradeCommand = "drop table order_items_table;"; 
				db.execSQL(upgradeCommand);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			
			// This must match order_items_table in onCreate column for column, since new installs
			// are built there and never pass through this block.
			upgradeCommand = "create table order_items_table ("
					+ "_id integer primary key autoincrement, " 
					+ "id integer not null, " 
					+ "orderId integer not null, " 
					+ "productId integer not null, "
					+ "itemQuantity integer not null, " 
					+ "itemQuantityWheelchair integer not null, " 
					+ "itemPriceNormal real not null, " 
					+ "itemDiscountPercent real not null, " 
					+ "itemPrice real not null, " 
					+ "itemDiscountTotal real not null, " 
					+ "itemTotal real not null, " 
					+ "itemCurrency text not null, " 
					+ "dated text not null, " 
					
					+ "scheduleItemId integer not null, " 
					+ "scheduledDateTime text not null, " 
					+ "departStationId integer not null, " 
					+ "arriveStationId integer not null, " 
					+ "productTitleEn text not null, " 
					+ "productCode text not null, " 
					+ "maxQtySelectable integer not null, " 
					+ "departStationName text not null, " 
					+ "departStationNameFull text not null, " 
					+ "arriveStationName text not null, " 
					+ "arriveStationNameFull text not null, " 
					
					+ "orderStatus integer not null, " 
					+ "orderStatusDesc text not null, " 
					+ "orderItemStatus integer not null, " 
					+ "totalDeparted integer not null, " 
					+ "cancelableUntilUTC text not null " 
					+ ");"; 
			db.execSQL(upgradeCommand);		

		}
	}

}
