/*
 * Column names for faqs_table, identical to those DatabaseHelper creates, and the content URI
 * under the FAQ provider's authority; FaqsTableProvider maps exactly these ten columns, and the
 * private constructor blocks instantiation.
 */
package com.quavoza.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class FaqsTable implements BaseColumns {

	private FaqsTable() {}
	
	public static final String ROW_ID = "_id";
	public static final String ID = "id";
	public static final String FAQ_CATEGORY_ID = "faqCategoryId";
	public static final String CATEGORY_TITLE_EN = "categoryTitleEn";
	public static final String FAQ_ITEM_TITLE = "faqItemTitle";
	public static final String QUESTION = "question";
	public static final String ANSWER = "answer";
	public static final String KEYWORDS = "keywords";
	public static final String LISTING_ORDER = "listingOrder";
	public static final String DISABLED = "disabled";
	
	public static final Uri CONTENT_URI = Uri.parse(
			"content://" + FaqsTableProvider.AUTHORITY);
	  
}
