/*
 * Holds a price's adult, tax and service charge amounts, with serviceCharge read from the key
 * service_charge, and copies all three into ContentValues under those key names.
 */
package com.quavoza.utils;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class PriceGson extends GsonSuperClass {
   
   public float adult;
   public float tax;
   public @SerializedName("service_charge") float serviceCharge;
   
   public ContentValues toContentValues() {
		
		ContentValues cv = new ContentValues();
		
		cv.put("adult", adult);
		cv.put("tax", tax);
		cv.put("service_charge", serviceCharge);
		
		return cv;
	}
}
