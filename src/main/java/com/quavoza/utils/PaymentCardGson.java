/*
 * Copies the card fields inherited from GsonSuperClass into ContentValues under the same key
 * names, so one card can be written as a single row.
 */
package com.quavoza.utils;

import android.content.ContentValues;

public class PaymentCardGson extends GsonSuperClass {
   
    public ContentValues toContentValues() {
		
		ContentValues cv = new ContentValues();
		
		cv.put("customerId", customerId);
		cv.put("gatewayTag", gatewayTag);
		cv.put("authorizeNetProfileId", authorizeNetProfileId);
		cv.put("nameOnCard", nameOnCard);
		cv.put("cardId", cardId);
		cv.put("last4Digits", last4Digits);
		cv.put("expMonth", expMonth);
		cv.put("expYear", expYear);
		cv.put("dateAdded", dateAdded);
		
		
		return cv;
	}
}
