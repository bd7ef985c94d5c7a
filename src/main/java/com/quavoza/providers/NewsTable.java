/*
 * Column names for the news table, which DatabaseHelper creates from these very constants, all
 * prefixed news_ except _id, and the content URI under NewsTableProvider's authority.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class NewsTable implements BaseColumns {

	private NewsTable() {}

	public static final String ID = "_id";
	public static final String GUID = "news_guid";	
	public static final String TITLE = "news_title";
	public static final String LINK = "news_link";
	public static final String DESCRIPTION = "news_description";
	public static final String PUB_DATE = "news_pub_date";	

	public static final Uri CONTENT_URI = Uri.parse(
			"content://" + NewsTableProvider.AUTHORITY);
	  
}
