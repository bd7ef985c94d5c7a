/*
 * Copies the customerId, points and expiry fields inherited from GsonSuperClass into
 * ContentValues, under those same key names.
 */
package com.quavoza.utils;

import android.content.ContentValues;

public class RewardPointsExpiringSoonGson extends GsonSuperClass {
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("customerId",customerId);
        values.put("points",points);
        values.put("expiry",expiry);

        return values;
    }
}
