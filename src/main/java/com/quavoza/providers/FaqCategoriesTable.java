/*
 * Column name constants for faq_categories_table, matching the create statement in DatabaseHelper,
 * plus the content URI built from the categories provider's authority; the private constructor
 * prevents instances.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class FaqCategoriesTable implements BaseColumns {

	private FaqCategoriesTable() {}
	
	public static final String ROW_ID = "_id";
	public static final String ID = "id";
	public static final String CATEGORY_TITLE_EN = "categoryTitleEn";
	public static final String CATEGORY_SUBTITLE_EN = "categorySubTitleEn";
	public static final String DISABLED = "disabled";
	public static final String DISCONTINUED = "discontinued";
	public static final String LISTING_ORDER = "listingOrder";
		
	public static final Uri CONTENT_URI = Uri.parse(
	  "content://" + FaqCategoriesTableProvider.AUTHORITY);
	  
}
