/*
 * Column-name constants and the content URI for the table of reward points close to expiry,
 * holding a customer ID, a point count and an expiry value.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class RewardPointsExpiringSoonTable implements BaseColumns
{
	public static final String ROW_ID = "_id";
	public static final String CUSTOMER_ID = "customerId";
	public static final String EXPIRY = "expiry";
	public static final String POINTS = "points";
	
	private RewardPointsExpiringSoonTable(){}
	
	public static final Uri CONTENT_URI = Uri
		.parse("content://com.quavoza.providers.RewardPointsExpiringSoonTableProvider");
}
