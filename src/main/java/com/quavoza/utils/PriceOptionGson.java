/*
 * Holds one price option read from JSON by Gson and copies it into ContentValues for storage. The
 * JSON keys service_charge and listing_order are mapped by annotation; the other fields match by
 * their own names.
 */
package com.quavoza.utils;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class PriceOptionGson {

    public String title;
    public String type;
    public String category;
    public float price;
    public float tax;
    @SerializedName("service_charge")
    public float serviceCharge;
    @SerializedName("listing_order")
    public int listingOrder;
    public boolean refundable;
    public int scheduleItemId;
    public String description;

    public String cancelDescription;

    /**
     * The keys match the JSON names, so service_charge and listing_order are snake_case while
     * scheduleItemId and cancelDescription keep camelCase. The boolean goes in through the Boolean
     * overload of put.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("title",title);
        values.put("type",type);
        values.put("category",category);
        values.put("price",price);
        values.put("tax",tax);
        values.put("service_charge",serviceCharge);
        values.put("listing_order",listingOrder);
        values.put("refundable",refundable);
        values.put("scheduleItemId",scheduleItemId);
        values.put("description",description);
        values.put("cancelDescription",cancelDescription);

        return values;
    }
}
