/*
 * Maps the departure fields inherited from GsonSuperClass into ContentValues keyed by column name,
 * for writing a departure row to the database.
 */
package com.quavoza.utils;

import android.content.ContentValues;

// Inherit from Super Class
public class DepartureGson extends GsonSuperClass {
    
    // Return ContentValues
    public ContentValues toContentValues() {
            
            ContentValues values = new ContentValues();
            values.put("id", id );
            values.put("operator", operator );
            values.put("origin_id", originId );
            values.put("destination_id", destinationId );
            values.put("departure_time", departureTime );
            values.put("arrival_time", arrivalTime );
            values.put("busClass", busClass );
            // Only the adult fare is stored, under the price column; a null price object makes
            // this line throw.
            values.put("price", price.adult );
            values.put("soldOut", soldOut );
            values.put("rewardpointsEarnRate", rewardpointsEarnRate );
            values.put("rewardpointsSpendRate", rewardpointsSpendRate );
            
            return values;
    }
    
}
