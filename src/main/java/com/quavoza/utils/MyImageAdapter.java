/*
 * Builds up to ten one-line news headline views at construction and serves them as gallery items.
 * getTitles queries the news provider newest first and makes one text view per row, with the
 * title, dark green text and the guid as its tag. It stops after ten rows or at the end of the
 * cursor. getView returns the stored view for a position and ignores convertView, so a position
 * always shows the same view instance. The list is fixed once it is built.
 */
package com.quavoza.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.quavoza.R;
import com.quavoza.TextViewGB;
import com.quavoza.providers.NewsTable;

import java.util.ArrayList;

public class MyImageAdapter extends BaseAdapter {
	
	
	private ArrayList<TextView> mMenuItems;

	private Context mContext;

	int mGalleryItemBackground;

	public MyImageAdapter(Context context) {

		this.mContext = context;
		mMenuItems = getTitles();
		TypedArray attr = mContext
				.obtainStyledAttributes(R.styleable.HelloGallery);
		// Reads the first attribute of the HelloGallery styleable, defaulting to 0. The TypedArray
		// is recycled once the value has been read.
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
	}

	public int getCount() {
		return mMenuItems.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not any news data.
		return position;
	}

	public long getItemId(int position) {
		return mMenuItems.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		DisplayMetrics metrics = new DisplayMetrics();

		return mMenuItems.get(position);
	}

	private ArrayList<TextView> getTitles() {
		ArrayList<TextView> thumbs = new ArrayList<TextView>();

		// Sorting by news_pub_date descending makes the first ten rows the newest ones.
		Cursor c = mContext.getContentResolver().query(NewsTable.CONTENT_URI,null, null, null, "news_pub_date DESC");

		int cnt = 0;
		if (c.moveToFirst()) {
			do {
				long nId = Long.parseLong(c.getString(c.getColumnIndexOrThrow("_id")));
				
				String nGuid = c.getString(c.getColumnIndexOrThrow("news_guid"));
				String nTitle = c.getString(c.getColumnIndexOrThrow("news_title"));
				String nLink = c.getString(c.getColumnIndexOrThrow("news_link"));
				String nDescription = c.getString(c.getColumnIndexOrThrow("news_description"));
				String nDate = c.getString(c.getColumnIndexOrThrow("news_pub_date"));

				
				
				TextViewGB i = new TextViewGB(mContext);
				i.setTextColor(mContext.getResources().getColor(R.color.dark_green));
				i.setText(nTitle);
				i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
				i.setGravity(Gravity.TOP);
				// A listener can read the article guid back from this tag.
				i.setTag(nGuid);
				
				i.setMaxLines(1);
				i.setLines(1);

				
				thumbs.add(i);
				cnt++;

				// Stops after the tenth view. With fewer rows the loop ends when moveToNext
				// returns false, and an empty cursor yields an empty list.
				if (cnt == 10){
					break;
				}
			} while (c.moveToNext());
		}
		// The cursor is closed here because only the built views are kept.
		c.close();
		return thumbs;
	}

	
}
