/*
 * Holds cursors for categories, items and favourites, along with two image views, a popup, an
 * itinerary id and two typefaces loaded from assets. The category cursor is handed to the base
 * adapter at construction, and mode starts as attCats. The swapCursor overload replaces the
 * adapter's cursor and records the new mode and category tag in one call.
 */
package com.quavoza.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.HashSet;
import java.util.Hashtable;

public class MyCursorAdapterLocationsOLD extends CursorAdapter implements View.OnClickListener { 
	HashSet<String> hs = new HashSet<String>();
	
	private Typeface mTf,mTfb;
	
	Cursor cAttCats;
	Cursor cAtts;
	Cursor cFaves;
	
	/**
	 * Starts as attCats, which matches the category cursor that the constructor passes to super.
	 */
	String mode = "attCats";
	ImageView backButton;
	ImageView favesButton;
	
	String mAttCatTag = ""; 
	
	private PopupWindow pop;
	
	private Hashtable<String, Integer> attCatIcons;
	private int mItineraryId;
	
	public MyCursorAdapterLocationsOLD(Context context, Cursor attCats, Cursor atts, Cursor faves, ImageView backB, ImageView favesB, int itineraryId, PopupWindow popWindow) { 
			super(context, attCats,0);
			pop = popWindow;
			
			mItineraryId = itineraryId;

			// Typeface.createFromAsset throws when the font file is missing from assets, so
			// construction fails in that case.
			mTf = Typeface.createFromAsset(context.getAssets(), "useful_info_v3/pt-sans-narrow.ttf");
			mTfb = Typeface.createFromAsset(context.getAssets(), "useful_info_v3/pt-sans-narrow-bold.ttf");
			
			cAttCats = attCats;
			cAtts = atts;
			cFaves = faves;
			backButton = backB;
			favesButton = favesB;
	}
	
	/**
	 * Swaps in the new cursor and sets mode and mAttCatTag together. Unlike the base swapCursor,
	 * which returns the old cursor, this one returns the new cursor.
	 */
	public Cursor swapCursor(Cursor cursor, String newMode, String newPoiCat) {
		super.swapCursor(cursor);
		
		mode = newMode;
		mAttCatTag = newPoiCat;
		return cursor;
	}

	@Override 
	public void bindView(View view, Context context, Cursor cursor) { 
	
	} 

	@Override 
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) { 
		return null;	 
	}
	

	@Override
	public void onClick(View v){
	}

}
