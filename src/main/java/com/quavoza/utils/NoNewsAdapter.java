/*
 * Stands in for the news gallery when there is nothing to show. getTitles builds a list holding
 * one one-line text view with the default article string, tagged noNews, and getView hands back
 * that view. getCount is therefore 1.
 */
package com.quavoza.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.quavoza.R;
import com.quavoza.TextViewGB;

import java.util.ArrayList;

public class NoNewsAdapter extends BaseAdapter {
	
	
	private ArrayList<TextView> mMenuItems;

	private Context mContext;

	int mGalleryItemBackground;

	public NoNewsAdapter(Context context) {

		this.mContext = context;
		mMenuItems = getTitles();
		TypedArray attr = mContext
				.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
	}

	public int getCount() {
		return mMenuItems.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, boxed, not the view.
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
				
				TextViewGB i = new TextViewGB(mContext);
				i.setText(R.string.rss_default_article);
				i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
				// The noNews tag lets code that reads tags tell this placeholder apart from a real
				// article guid.
				i.setTag("noNews");
				
				i.setMaxLines(1);
				i.setLines(1);

				
				thumbs.add(i);
				return thumbs;
	}

	
}
